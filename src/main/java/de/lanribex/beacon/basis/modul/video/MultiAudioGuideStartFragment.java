/*
 * Builds a swipeable list of audio guide cards from the video module's audioguide configurations.
 * When a card is tapped, it either starts unlocking that guide or opens the single-guide start
 * screen. onCreateView first builds one AudioGuideGroup per configuration and stores the list in
 * the shared MultiAudioGuide instance. Each group gets its title, text and image path from the
 * configured resource set in the default language, plus its unlock state. initializeSwipeView then
 * turns each group into a ViewPager2 card with a square-cropped and a blurred image. A tap reaches
 * OnViewPagerItemClicked, which goes either to the AudioGuideUnlockManager or to
 * AudioGuideStartFragment, and guideUnlocked refreshes a card whose guide has been unlocked. The
 * module has to arrive through addModuleInterface before the view is created; otherwise no groups
 * and no cards are built.
 */
package de.lanribex.beacon.basis.modul.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.IBackPressedListener;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.config.AudioguideConfig;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.main.interfaces.IModulData;
import de.lanribex.beacon.basis.main.interfaces.IViewPagerItemListener;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.video.model.AudioGuideGroup;
import de.lanribex.beacon.basis.modul.video.model.MultiAudioGuide;
import de.lanribex.beacon.basis.utils.BitmapUtils;
import de.lanribex.beacon.basis.utils.Helper;
import de.lanribex.beacon.basis.utils.PathHelper;

import java.util.ArrayList;
import java.util.List;

public class MultiAudioGuideStartFragment extends Fragment implements IModulData, IBackPressedListener, IViewPagerItemListener, AudioGuideUnlockManager.UnlockHelper {
    public static final String TAG = "MultiAudioGuideStartFragment";

    /**
     * Set only by addModuleInterface. While it is null, initializeMultiAudioGuide and item clicks
     * do nothing.
     */
    private VideoModule videoModule;

    private MultiAudioGuide multiAudioGuide;
    private ListView _multi_audioguide_listView;
    private ViewPager2 viewPager2;

    /**
     * Kept in the same order as the group list and the swipe cards, so a card position indexes
     * straight into it in OnViewPagerItemClicked.
     */
    private List<AudioguideConfig> audioguideConfigList;

    /**
     * Passed on unchanged to AudioGuideStartFragment when a group is opened; the no-argument
     * constructor sets it to true.
     */
    private boolean _startListening;

    /**
     * Created in each constructor, so it exists before onCreate gives it preferences and registers
     * the scan launcher on it.
     */
    private final AudioGuideUnlockManager unlockManager;

    /**
     * No module is attached through this constructor, so one has to come through
     * addModuleInterface before onCreateView, or the screen stays empty.
     */
    public MultiAudioGuideStartFragment() {
        _startListening = true;
        unlockManager = new AudioGuideUnlockManager();
    }

    /**
     * Attaching the module here also makes this fragment the unlock manager's helper, which is how
     * guideUnlocked can be called back.
     */
    public MultiAudioGuideStartFragment(boolean startListening, ModuleInterface moduleInterface) {
        _startListening = startListening;
        unlockManager = new AudioGuideUnlockManager();
        addModuleInterface(moduleInterface);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize Unlock manager
        this.unlockManager.setPreferences(new AudioGuideUnlockPreferences(getActivity()));
        // registerForActivityResult must be called before the fragment is started, which is why
        // the barcode launcher is wired up in onCreate rather than on first use.
        this.unlockManager.setBarcodeLauncher(registerForActivityResult(unlockManager.getScanContract(), unlockManager.getScanCallback()));

        setHasOptionsMenu(true);
        // The back-press listener is added here and removed in onDestroy, tying the registration
        // to the fragment's lifetime. Both steps only act when the host activity is a
        // MainMenuFragmentActivity.
        addBackPressedListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeBackPressedListener();
        // Turns the reside menu back on after onCreateView disabled it.
        activateResideMenu();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Hides the share entry on this screen; any failure while removing it is ignored.
        try {
            menu.removeItem(R.id.menu_item_share);
        } catch (Exception e) {
            // nichts machen
        }
    }

    @Override
    public Boolean handleBackPressed() {
        return false;
    }

    private void addBackPressedListener() {
        if (getActivity() instanceof MainMenuFragmentActivity) {
            ((MainMenuFragmentActivity)getActivity()).addBackPressListener(this);
        }
    }

    private void removeBackPressedListener() {
        if (getActivity() instanceof MainMenuFragmentActivity) {
            ((MainMenuFragmentActivity)getActivity()).removeBackPressedListener(this);
        }
    }

//----------------------------------- Parameter holen und setzen anlegen --------------------------------------------

    private void initializeMultiAudioGuide() {
        // Each early return leaves multiAudioGuide as it was, which is null on a first run.
        // onCreateView then skips building the cards.
        if (this.videoModule == null) {
            return;
        }

        audioguideConfigList = this.videoModule.getAudioguideConfigList();

        BeaconConfig beaconConfig = this.videoModule.getBeaconConfig();
        if (beaconConfig == null) {
            return;
        }

        if (audioguideConfigList == null || audioguideConfigList.size() <= 0) {
            return;
        }

        // Fetched as a shared instance; OnViewPagerItemClicked later reads the group list back
        // from it and stores the chosen group on it.
        multiAudioGuide = MultiAudioGuide.getInstance();

        List<AudioGuideGroup> audioGuideGroupList = new ArrayList<AudioGuideGroup>();

        String lang = BeaconCMSApp.getDefaultLang();

        // One group is built per configuration, in list order, so a group's index equals its
        // configuration's index.
        for (int pi = 0; pi < audioguideConfigList.size(); pi++) {
            AudioguideConfig audioguideConfig = audioguideConfigList.get(pi);

            // These defaults stay empty strings when the resource set or a matching resource is
            // missing.
            String audioGuideGroupTitle = "";
            String audioGuideGroupText = "";
            String audioGuideGroupImagePath = "";
            int numItems = audioguideConfig.getNumItems();
            Boolean audioGuideGroupUnlocked;

            // The configuration names a resource set, whose resource ids are then looked up one by
            // one in the beacon config.
            ResourceSetConfig resourceSet = beaconConfig.getResourceSet(audioguideConfig.getResourceSet());
            if (resourceSet != null) {
                List<Integer> resourcesIds = resourceSet.getResources();
                if(resourcesIds != null) {
                    // A later resource of the same type overwrites an earlier one, but a null
                    // title, text or path keeps the previous value. For example, two TEXT
                    // resources titled A and then null give the title A.
                    for (int ri = 0; ri < resourcesIds.size(); ri++) {
                        ResourceConfig resource = beaconConfig.getResource(resourcesIds.get(ri));
                        // Resources that are not defined, or have no item in the default language,
                        // are skipped.
                        if (resource == null) { continue;}

                        ResourceItem resourceItem = resource.getItemForLanguage(lang);
                        if (resourceItem == null) { continue; }

                        if (resource.getResType() == RessourceType.TEXT) {
                            String audioGuideTitle = resourceItem.getTitle();
                            audioGuideGroupTitle = audioGuideTitle != null ? audioGuideTitle : audioGuideGroupTitle;

                            String audioGuideText = resourceItem.getTextOrFile();
                            audioGuideGroupText = audioGuideText != null ? audioGuideText : audioGuideGroupText;
                        } else if (resource.getResType() == RessourceType.IMAGE) {
                            String audioGuideImagePath = resourceItem.getTextOrFile();
                            audioGuideGroupImagePath = audioGuideImagePath != null ? audioGuideImagePath : audioGuideGroupImagePath;
                        }
                    }
                }
            }

            // The unlock state is read once, here. Later unlocks only update the swipe card,
            // through guideUnlocked.
            audioGuideGroupUnlocked = unlockManager.isUnlocked(audioguideConfig);

            audioGuideGroupList.add(new AudioGuideGroup(numItems, audioGuideGroupTitle, audioGuideGroupText, audioGuideGroupImagePath, audioGuideGroupUnlocked, audioguideConfig.getId()));
        }

        multiAudioGuide.setAudioGuideGroupList(audioGuideGroupList);
    }

//----------------------------------------- Fragment.life und Optionsmenue Event Handler ab hier --------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reside menu stays disabled while this screen exists; onDestroy turns it back on.
        deactivateResideMenu();

        // Groups have to be built before the views, because the swipe cards are created from them
        // right after inflation.
        initializeMultiAudioGuide();

        View rootView = inflater.inflate(R.layout.fragment_multi_audioguide_start, container, false);

        _multi_audioguide_listView = (ListView) rootView.findViewById(R.id.multi_audioguide_listview);
        viewPager2 = rootView.findViewById(R.id.multi_audioguide_viewpager);

        // Cards are only built when both views exist in the layout and the groups were set up.
        if (_multi_audioguide_listView != null && multiAudioGuide != null && viewPager2 != null) {
            initializeSwipeView(multiAudioGuide.getAudioGuideGroupList());
        }

        return rootView;
    }

    /**
     * Builds one card per group and sets up the ViewPager2 so that neighbouring cards peek in at
     * the sides at reduced height. The current card's blurred image serves as the pager
     * background.
     */
    private void initializeSwipeView(List<AudioGuideGroup> audioGuideGroupList) {
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // The margin is 5% of the screen width. For example, 1080 px gives a 54 px gap between
        // pages and 108 px of padding on each side; a zero result falls back to 50 px.
        float widthScaleFactor = 0.05F;
        int margin = (int)(metrics.widthPixels * widthScaleFactor);
        if (margin <= 0) {
            margin = 50;
        }

        int viewPagerPadding = margin * 2;

        List<MultiAudioGuideSwipeItem> swipeItemList = new ArrayList<>();
        for (AudioGuideGroup audioGuideGroup : audioGuideGroupList) {
            // Each group's image is loaded from internal storage twice: once for the square crop
            // and once for the blurred version.
            Bitmap clippedBitmap = getClippedBitmap(audioGuideGroup);

            BitmapDrawable bitmapDrawable = null;
            if (clippedBitmap != null) {
                bitmapDrawable = new BitmapDrawable(getResources(), clippedBitmap);
            }

            Bitmap blurredBitmap = getBlurredBitmap(audioGuideGroup);
            BitmapDrawable bitmapDrawableBlurred = null;
            if (clippedBitmap != null) {
                bitmapDrawableBlurred = BitmapUtils.createBitmapDrawable(getResources(), blurredBitmap);
            }

            String headline = audioGuideGroup.getAudioGuideGroupTitle();
            // Reads as the item count, a space and then the localized item-count label, for
            // example "12 " followed by that label.
            String subheadline = audioGuideGroup.getNumItems() + " " + getContext().getString(R.string.multi_audioguide_num_items);
            String description = audioGuideGroup.getAudioGuideGroupText();
            Boolean unlocked = audioGuideGroup.getAudioGuideGroupUnlocked();
            int id = audioGuideGroup.getId();

            MultiAudioGuideSwipeItem multiAudioGuideSwipeItem = new MultiAudioGuideSwipeItem(bitmapDrawable, bitmapDrawableBlurred, headline, subheadline, description, unlocked, id);
            swipeItemList.add(multiAudioGuideSwipeItem);
        }

        viewPager2.setAdapter(new MultiAudioGuideSwipeAdapter(swipeItemList, viewPager2, this));
        // With clipping turned off, the padded pager can draw the neighbouring pages inside its
        // padding.
        viewPager2.setClipToPadding(false);
        viewPager2.setClipChildren(false);
        // Keeps up to three pages on each side of the current one laid out, so the peeking
        // neighbours are already there to show.
        viewPager2.setOffscreenPageLimit(3);
        // The pager's first child is its internal RecyclerView; turning off its overscroll removes
        // the edge glow.
        viewPager2.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager2.setPadding(viewPagerPadding, viewPagerPadding, viewPagerPadding, viewPagerPadding);
        if (viewPager2.getChildCount() > 0) {
            viewPager2.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // The background starts as the first card's blurred image, and the page transformer keeps
        // it in step with the current item afterwards.
        if (swipeItemList.size() > 0) {
            MultiAudioGuideSwipeItem multiAudioGuideSwipeItem = swipeItemList.get(0);
            viewPager2.setBackground(multiAudioGuideSwipeItem.getBlurredDrawable());
        }

        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        compositePageTransformer.addTransformer(new MarginPageTransformer (margin));
        compositePageTransformer.addTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Pages are scaled vertically only: 1.0 at the centre (position 0) and 0.65 one
                // page away. For example, position 0.5 gives 0.5 * 0.35 + 0.65 = 0.825.
                float scaleX = 0.65F;
                float scaleY = 0.35F;
                float val = 1.0F - Math.abs(position);
                float scale = val * scaleY + scaleX;
                page.setScaleY(scale);

                // This runs for every visible page on every scroll step and sets the background
                // from the current item each time.
                int currentItem = viewPager2.getCurrentItem();
                if (currentItem < swipeItemList.size()) {
                    MultiAudioGuideSwipeItem multiAudioGuideSwipeItem = swipeItemList.get(currentItem);
                    viewPager2.setBackground(multiAudioGuideSwipeItem.getBlurredDrawable());
                }
            }
        });

        viewPager2.setPageTransformer(compositePageTransformer);
    }

    /**
     * Loads the group's image from the internal directory and returns a copy blurred with factor
     * 0.125. A missing image gives null, and an image with a zero side is returned unblurred.
     */
    private Bitmap getBlurredBitmap(AudioGuideGroup audioGuideGroup) {
        String bitmapPath = PathHelper.getInternalDirectoryPath(getContext());

        Bitmap bitmap = createBitmap(bitmapPath, audioGuideGroup.getAudioGuideGroupImagePath(), getContext());
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= 0 || h <= 0) {
            return bitmap;
        }

        return BitmapUtils.blurBitmap(bitmap, 0.125, getContext());
    }

    /**
     * Cuts the largest centred square from the group's image. For example, 800x600 gives a 600x600
     * square starting at x = 100, and 600x800 gives one starting at y = 100; a square image is
     * returned whole.
     */
    private Bitmap getClippedBitmap(AudioGuideGroup audioGuideGroup) {
        String bitmapPath = PathHelper.getInternalDirectoryPath(getContext());

        Bitmap bitmap = createBitmap(bitmapPath, audioGuideGroup.getAudioGuideGroupImagePath(), getContext());
        if (bitmap == null) {
            return null;
        }

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (bw <= 0 || bh <= 0) {
            return bitmap;
        }

        int iconWidth = bw;
        int iconHeight = bh;

        int iconX = 0;
        int iconY = 0;

        if (bh < bw) {
            iconWidth = iconHeight;
            iconX = (bw - iconWidth) / 2;
        } else {
            iconHeight = iconWidth;
            iconY = (bh - iconHeight) / 2;
        }

        return Bitmap.createBitmap(bitmap, iconX, iconY, iconWidth, iconHeight);
    }


    /**
     * Toggling the menu only takes effect when the app's current activity is a
     * MainMenuFragmentActivity.
     */
    private void deactivateResideMenu() {
        MainMenuFragmentActivity mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.disableResideMenu(true);
        }
    }

    private void activateResideMenu() {
        MainMenuFragmentActivity mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.disableResideMenu(false);
        }
    }

    /**
     * Checks the app-wide current activity, not the fragment's own host, and returns it only if it
     * is a MainMenuFragmentActivity or a subclass of it.
     */
    private MainMenuFragmentActivity getMainFragment() {
        AbstractBeaconActivity abstractBeaconActivity = BeaconCMSApp.getInstance().getCurrentActivity();
        if (abstractBeaconActivity == null) {
            return null;
        }

        if (MainMenuFragmentActivity.class.isAssignableFrom(abstractBeaconActivity.getClass())) {
            return (MainMenuFragmentActivity)abstractBeaconActivity;
        }
        return null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each time the screen resumes, this shows the activity's framework action bar and locks
        // the screen to portrait.
        getActivity().getActionBar().show();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

//----------------------------------- Bildverarbeitung ab hier ---------------------------------------------------

    private Bitmap createBitmap(String path, String fileName, Context context) {
        // Returns null when loading throws, after logging the message; callers treat null as "no
        // image".
        Helper helper = Helper.getInstance(context);
        Bitmap img = null;

        try {
            img = helper.getBitmapFromInternal(path, fileName);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return img;
    }

//----------------------------------------- InterfacePattern Methoden ab hier ------------------------------------

    @Override
    public void addModuleInterface(ModuleInterface moduleInterface) {
        // Only a VideoModule is accepted; anything else, including null, is ignored and leaves the
        // unlock helper unset.
        if(moduleInterface != null && moduleInterface instanceof VideoModule) {
            try {
                this.videoModule = (VideoModule) moduleInterface;
                unlockManager.setUnlockHelper(this);
            } catch (ClassCastException ex) {
                Log.d("MultiAudioguide", "MultiAudioGuideStartFragment addModuleInterface: ClassCastException: " + ex.getMessage());
            }
        }
    }

//-------------------------------- Listener -----------------------------------------------------------------------------

    @Override
    public void OnViewPagerItemClicked(int position) {
        // Clicks that arrive before the module and the groups are set up are ignored.
        if (this.videoModule == null || this.multiAudioGuide == null) {
            return;
        }

        List<AudioGuideGroup> audioGuideGroupList = this.multiAudioGuide.getAudioGuideGroupList();

        // The card position indexes both the configuration list and the group list, since both
        // were built in the same order.
        AudioguideConfig audioguideConfig = audioguideConfigList.get(position);

        // A locked guide is not opened; the click only starts an unlock attempt for it.
        if (!unlockManager.isUnlocked(audioguideConfig)) {
            unlockManager.tryUnlock(audioguideConfig);
            return;
        }

        AudioGuideGroup audioGuideGroup = audioGuideGroupList.get(position);

        if (audioguideConfig == null || audioGuideGroup == null) {
            return;
        }

        Log.d("MultiAudioguide", "MultiAudioGuideStartFragment position: " + position + " audio guide selected: " + audioGuideGroup.getAudioGuideGroupTitle());

        // The chosen guide's actions and group are stored on the module and on the shared
        // MultiAudioGuide before the new fragment replaces this one.
        this.videoModule.setListActions(audioguideConfig.getActions(), audioguideConfig.getId());
        this.multiAudioGuide.setCurrentAudioGuideGroup(audioGuideGroup);

        MainMenuFragmentActivity mainFragment = getMainFragment();

        if (mainFragment != null) {
            FragmentManager fragmentManager = mainFragment.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Replaces this screen in the content frame; no back-stack entry is added for the
            // replacement.
            AudioGuideStartFragment fragment = new AudioGuideStartFragment(_startListening);
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.commit();
        }
    }

//-------------------------------- unlock callback -----------------------------------------------------------------------------

    @Override
    public void guideUnlocked(AudioguideConfig audioguideConfig) {
        // Finds the card by configuration id rather than by position, marks it unlocked, redraws
        // only that card and scrolls to it. An id with no matching card changes nothing.
        RecyclerView.Adapter viewPagerAdapter = viewPager2.getAdapter();

        if(viewPagerAdapter instanceof MultiAudioGuideSwipeAdapter) {
            List<MultiAudioGuideSwipeItem> swipeItemList = ((MultiAudioGuideSwipeAdapter)viewPagerAdapter).getSwipeItemList();
            int index = -1;
            for (int i = 0; i < swipeItemList.size(); i++) {
                if (swipeItemList.get(i).id == audioguideConfig.getId()) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                swipeItemList.get(index).setUnlocked(true);
                viewPagerAdapter.notifyItemChanged(index);
                viewPager2.setCurrentItem(index);
            }
        }
    }

//----------------------------- ListView Adapter für die verschiedenen Audioguides --------------------------------------------
    // List View Adapter
    private class MultiAudioguideListViewAdapter extends ArrayAdapter<AudioGuideGroup> {
        private List<AudioGuideGroup> audioGuideGroupList;
        private final Context context;

        public MultiAudioguideListViewAdapter(Context context, int textViewResourceId, List<AudioGuideGroup> audioGuideGroupList) {
            super(context, textViewResourceId, audioGuideGroupList);

            this.audioGuideGroupList = new ArrayList<AudioGuideGroup>();

            this.context = context;
            this.audioGuideGroupList = audioGuideGroupList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new row for every position, without using convertView, and loads and
            // crops the image each time.
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            AudioGuideGroup audioGuideGroup = audioGuideGroupList.get(position);

            View rowView = layoutInflater.inflate(R.layout.multi_audioguide_listview_item, parent, false);

            ImageView imageView = (ImageView) rowView.findViewById(R.id.audioguide_icon);

            Bitmap clippedBitmap = getClippedBitmap(audioGuideGroup);

            if (clippedBitmap != null) {
                imageView.setBackground(new BitmapDrawable(getResources(), clippedBitmap));
            }

            TextView title = (TextView) rowView.findViewById(R.id.firstLine);
            title.setText(audioGuideGroup.getAudioGuideGroupTitle());

            // The second line shows the localized item-count label, a colon, the count, a blank
            // line and then the group text.
            String aboutText = getContext().getString(R.string.multi_audioguide_num_items) + ": " + audioGuideGroup.getNumItems() + "\n\n";
            TextView aboutLabel = (TextView) rowView.findViewById(R.id.secondLine);
            aboutLabel.setText(aboutText + audioGuideGroup.getAudioGuideGroupText());

            return rowView;
        }

        /**
         * Uses the same centred square crop as the fragment's own getClippedBitmap, loading
         * through the fragment's createBitmap.
         */
        private Bitmap getClippedBitmap(AudioGuideGroup audioGuideGroup) {
            String bitmapPath = PathHelper.getInternalDirectoryPath(getContext());

            Bitmap bitmap = MultiAudioGuideStartFragment.this.createBitmap(bitmapPath, audioGuideGroup.getAudioGuideGroupImagePath(), getContext());
            if (bitmap == null) {
                return null;
            }

            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            if (bw <= 0 || bh <= 0) {
                return bitmap;
            }

            int iconWidth = bw;
            int iconHeight = bh;

            int iconX = 0;
            int iconY = 0;

            if (bh < bw) {
                iconWidth = iconHeight;
                iconX = (bw - iconWidth) / 2;
            } else {
                iconHeight = iconWidth;
                iconY = (bh - iconHeight) / 2;
            }

            return Bitmap.createBitmap(bitmap, iconX, iconY, iconWidth, iconHeight);
        }
    }
}
