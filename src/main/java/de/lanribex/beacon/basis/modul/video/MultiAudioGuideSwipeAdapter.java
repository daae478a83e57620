/*
 * Acts as the RecyclerView adapter that feeds audio guide cards to a ViewPager2 and reports taps
 * on a card to an IViewPagerItemListener. Each card is inflated and then sized once, after its
 * first layout, so that below the header the empty spacer takes 80% of the height and the
 * description at least 20%. It is then bound from a MultiAudioGuideSwipeItem. getSwipeItemList
 * exposes the adapter's own item list, so a caller can change an item in place and then notify the
 * adapter to redraw that position.
 */
package de.lanribex.beacon.basis.modul.video;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.custom.BounceScrollView;
import de.lanribex.beacon.basis.main.interfaces.IViewPagerItemListener;

import java.util.List;

public class MultiAudioGuideSwipeAdapter extends RecyclerView.Adapter<MultiAudioGuideSwipeAdapter.SwipeViewHolder> {
    private final List<MultiAudioGuideSwipeItem> swipeItemList;
    private final ViewPager2 viewPager2;
    private final IViewPagerItemListener viewPagerItemListener;
    /**
     * A touch on the scroll view lasting less than this many milliseconds from press to release
     * counts as a click.
     */
    private static final int CLICK_THRESHOLD = 100;

    MultiAudioGuideSwipeAdapter(List<MultiAudioGuideSwipeItem> swipeItemList, ViewPager2 viewPager2, @NonNull IViewPagerItemListener viewPagerItemListener){
        this.swipeItemList = swipeItemList;
        this.viewPager2 = viewPager2;
        this.viewPagerItemListener = viewPagerItemListener;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it appear once
     * the matching position is notified.
     */
    public List<MultiAudioGuideSwipeItem> getSwipeItemList() {
        return swipeItemList;
    }
    @NonNull
    @Override
    public SwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_audioguide_swipe_item, parent, false);

        FrameLayout mainContainer = (FrameLayout)view.findViewById(R.id.main_container);
        LinearLayout headerContainer = (LinearLayout)view.findViewById(R.id.headline_container);
        TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
        TextView descView = (TextView) view.findViewById(R.id.description);

        // If any of the four views is missing from the layout, the card keeps the sizes it was
        // inflated with.
        if (mainContainer != null && headerContainer != null && emptyView != null && descView != null) {
            // Sizes are only known after layout, so they are set in a one-shot global layout
            // listener that removes itself on its first call.
            mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mainContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int width = mainContainer.getMeasuredWidth();
                    // For example, a 1000 px container with a 200 px header leaves 800 px, so the
                    // spacer becomes 640 px high and the description at least 160 px.
                    double available_height = mainContainer.getMeasuredHeight() - headerContainer.getMeasuredHeight();

                    emptyView.setLayoutParams(new LinearLayout.LayoutParams(width, (int)(0.8 * available_height)));
                    descView.setMinimumHeight((int)(available_height * 0.2));
                }
            });
        }

        // Each holder gets the listener and reports taps using the adapter position it holds at
        // that moment.
        return new SwipeViewHolder(view, viewPagerItemListener);
    }
    @Override
    public void onBindViewHolder(@NonNull SwipeViewHolder holder, int position) {
        holder.setContent(swipeItemList.get(position));
    }
    @Override
    public int getItemCount() {
        return swipeItemList.size();
    }
    /**
     * Holds the views of one card and forwards taps on its header, or short touches on its scroll
     * area, to the listener.
     */
    class SwipeViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout overlay;
        private final ImageView imageView;
        private final TextView headlineView;
        private final TextView subheadlineView;
        private final TextView descriptionView;
        private final ImageView lockView;
        private final LinearLayout headerContainer;
        private final BounceScrollView bounceScrollView;
        private final IViewPagerItemListener viewPagerItemListener;

        SwipeViewHolder(@NonNull View itemView, IViewPagerItemListener viewPagerItemListener){
            super(itemView);
            this.viewPagerItemListener = viewPagerItemListener;
            imageView = itemView.findViewById(R.id.swipeImage);
            headlineView = itemView.findViewById(R.id.headline);
            subheadlineView = itemView.findViewById(R.id.subheadline);
            descriptionView = itemView.findViewById(R.id.description);
            lockView = itemView.findViewById(R.id.img_play_or_locked);

            headerContainer = itemView.findViewById(R.id.headline_container);
            bounceScrollView = itemView.findViewById(R.id.bounce_scroll_view);

            if (headerContainer != null && viewPagerItemListener != null) {
                headerContainer.setOnClickListener(v -> {
                    // getAdapterPosition is read at tap time, so a recycled holder reports the
                    // item it currently shows.
                    viewPagerItemListener.OnViewPagerItemClicked(getAdapterPosition());
                });
            }

            if (bounceScrollView != null && viewPagerItemListener != null) {
                bounceScrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Time from the initial press to this event, in milliseconds.
                        long delta = event.getEventTime() - event.getDownTime();
                        // a short touch counts as a click on the item
                        if (event.getAction() == MotionEvent.ACTION_UP && delta < CLICK_THRESHOLD) {
                            viewPagerItemListener.OnViewPagerItemClicked(getAdapterPosition());
                        }
                        // the event is not consumed, so the scroll view still handles it
                        return false;
                    }
                });
            }
        }
        void setContent(MultiAudioGuideSwipeItem multiAudioGuideSwipeItem){
            BitmapDrawable bitmapDrawable = multiAudioGuideSwipeItem.getBitmapDrawable();
            // Without a drawable the image view is cleared, so a recycled card shows no other item's image.
            imageView.setImageBitmap(bitmapDrawable != null ? bitmapDrawable.getBitmap() : null);

            // Unlocked items show a play icon and locked ones a lock icon. The fragment's
            // guideUnlocked changes this by updating the item and notifying the adapter.
            lockView.setImageResource(multiAudioGuideSwipeItem.getUnlocked() ? R.drawable.ic_baseline_play_arrow_24 : R.drawable.ic_baseline_lock_24);

            headlineView.setText(multiAudioGuideSwipeItem.getHeadline());
            subheadlineView.setText(multiAudioGuideSwipeItem.getSubheadline());
            descriptionView.setText(multiAudioGuideSwipeItem.getDescription());
        }
    }

}
