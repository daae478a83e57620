/*
 * Keeps the beacon configuration JSON and its resource files in three folders under the helper's
 * internal path: "current", "update" and "new". loadAndSaveConfig reads the current config from
 * disk and starts ConfigDownloaderAsync, which writes into the "new" folder and then calls
 * configDownloadDone. That callback parses the update and new files on a background thread and
 * promotes the new config into the update slot. It then either starts ResourceDownloader or only
 * tells the listener whether an update exists. downloadsDone swaps the update folder into current
 * when it is newer, finishes the progress notification and hands the current config to
 * BeaconCMSApp. parseData builds a BeaconConfig from the JSON, and each section parser logs and
 * skips entries it cannot read.
 */
package de.lanribex.beacon.basis.main.config;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.main.action.ActionType;
import de.lanribex.beacon.basis.main.action.PlaceAction;
import de.lanribex.beacon.basis.main.action.PlaceActionActivator;
import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.action.ProximityActionActivator;
import de.lanribex.beacon.basis.main.level.Level;
import de.lanribex.beacon.basis.modul.challenge.ChallengeResultHandler;
import de.lanribex.beacon.basis.utils.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigHandler implements ConfigDownloadDoneListener
{
	/**
	 * Indices into folder, so 0 is "current", 1 is "update" and 2 is "new"; getConfig treats every
	 * non-zero index as the update config.
	 */
	private static final int C_CURRENT = 0;
	private static final int C_UPDATE = 1;
	private static final int C_NEW = 2;
	private static final String JSON_KEY_LANGUAGES = "languages";
	private static final String JSON_KEY_RESOURCES = "resources";
	private static final String JSON_KEY_RESOURCESETS = "resourcesets";
	private static final String JSON_KEY_REGIONS = "regions";
	private static final String JSON_KEY_DEVICES = "devices";
	private static final String JSON_KEY_MAP_MARKERS = "mapmarker";
	private static final String JSON_KEY_ACTIONS = "actions";
	private static final String JSON_KEY_MODULES = "modules";
	private static final String JSON_KEY_DOCUMENTS = "documents";
	/**
	 * Folder names indexed by the C_ constants; each one is a subdirectory of
	 * h.getDefaultPathInternal() that holds a config_beacon.json plus resource files.
	 */
	private static final String[] folder = { "current", "update", "new" };

	/**
	 * Single shared handler, created lazily by getInstance.
	 */
	private static volatile ConfigHandler instance;

	/**
	 * Server URL read from a string resource in the constructor and passed as the first argument
	 * to every config download.
	 */
	private static String BEACON_CONFIG_URL;

	/**
	 * Config parsed from the "current" folder; updateConfig and newConfig hold the parsed "update"
	 * and freshly downloaded "new" configs.
	 */
	private BeaconConfig currentConfig;
	private BeaconConfig updateConfig, newConfig;
	private final Context ctxt;
	private final Helper h;
	private final String configFileName;

	private static final String CONFIG_FILE_NAME = "config_beacon.json";
	/**
	 * Every progress post uses this id, so each notify replaces the previous notification and
	 * cancel removes it.
	 */
	private static final int PROGRESS_NOTIFICATION_ID = 666;
	private static final String LOGTAG = "Config";

	/**
	 * Must be set through useListener before checkForUpdate or a check-only download finishes,
	 * because those paths call it directly.
	 */
	private ConfigStateChangeListener confchangelistener;

	/**
	 * Language handed to ResourceDownloader; it is only assigned in switchDefLang and stays null
	 * until that is called.
	 */
	private String defLang;
	/**
	 * Sent to the config download as "1" when true and "0" when false.
	 */
	private boolean staging = false;
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * Last percentage shown and last total seen by updateNotification; a new total restarts
	 * tracking, and an unchanged percentage is not re-applied to the builder.
	 */
	private int lastdone;
	private long lasttotal;
	/**
	 * Flag that indicates that there is only a check if there is an update and the data should not be loaded
	 */
	protected boolean onlyChecking;


	/**
	 * Returns the one handler, constructing it with the given context on the first call; contexts
	 * passed on later calls are not used.
	 */
	public static ConfigHandler getInstance(Context context) {
		if(instance == null)
			instance = new ConfigHandler(context);
		return instance;

	}

	/**
	 * Reads the server URL and gets the Helper whose internal path anchors all three config
	 * folders.
	 */
	private ConfigHandler(Context context)
	{
		ctxt = context;
		BEACON_CONFIG_URL = context.getString(R.string.beacon_config);
		configFileName = CONFIG_FILE_NAME;
		h= Helper.getInstance(ctxt);
	}

	/**
	 * Deletes the direct children of each of the three folders. The folders themselves remain, and
	 * a subdirectory is only removed if it is already empty, since File.delete does not remove
	 * non-empty directories.
	 */
	public synchronized void deleteAllConfigData() {
		{
			File del = new File(h.getDefaultPathInternal(), folder[C_CURRENT]);
			if(del.exists() && del.isDirectory())
			{
				File[] f = del.listFiles();
				for(File file : f)
				{
					file.delete();
				}
			}
		}
		{
			File del = new File(h.getDefaultPathInternal(), folder[C_UPDATE]);
			if(del.exists() && del.isDirectory())
			{
				File[] f = del.listFiles();
				for(File file : f)
				{
					file.delete();
				}
			}
		}
		{
			File del = new File(h.getDefaultPathInternal(), folder[C_NEW]);
			if(del.exists() && del.isDirectory())
			{
				File[] f = del.listFiles();
				for(File file : f)
				{
					file.delete();
				}
			}
		}
	}
	/**
	 * Loads the current config from disk if none is held; with still none it reports no update at
	 * once. Otherwise it starts a check-only download, whose result reaches the listener from
	 * configDownloadDone.
	 */
	public synchronized void checkForUpdate() {
		if(currentConfig == null)
		{
			hasConfig();
		}

		if(currentConfig == null)
		{
			confchangelistener.noUpdateAvailable();
			return;
		}
		loadAndSaveConfig(false);
	}
	/**
	 * Merges the downloaded config into the update slot. With neither config parsed, nothing
	 * happens. With no update, the new config becomes the update and its file is copied over. With
	 * both present, new replaces update only when it is an update for it; otherwise it stays in
	 * the "new" folder. newConfig is cleared in both promotion cases.
	 */
	private void cleanUpConfigs()
	{
		File newCF = new File(h.getDefaultPathInternal(), folder[C_NEW] + File.separator + this.configFileName);
		File updateCF = new File(h.getDefaultPathInternal(), folder[C_UPDATE] + File.separator + this.configFileName);
		if(updateConfig == null && newConfig == null)
			return;
		else {
			if (updateConfig == null) {
				updateConfig = newConfig;
				newConfig = null;
				updateConfig.setFolderPath(updateCF.getParentFile().getPath());
				// The raw JSON is copied so the update folder holds its own config file, which
				// readConfig(C_UPDATE) reads on the next round.
				copy(newCF, updateCF);
			} else {
				if (newConfig != null && newConfig.isUpdateFor(updateConfig)) {
					updateConfig = newConfig;
					newConfig = null;
					// Allowed names come only from FILE resource items of the promoted config, so
					// this pruning can remove the old config file as well; the copy that follows
					// writes the new one, which is why pruning must come first.
					removeFilesFromFolderNotNeededForConfig( C_UPDATE, updateConfig);
					updateConfig.setFolderPath(updateCF.getParentFile().getPath());
					copy(newCF, updateCF);
				}
			}
		}
	}

	@Override
	public void configDownloadDone() {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				// readConfig yields an empty string when a file is missing, and parseData turns
				// that into null, so either slot may end up null.
				final String s_update  = readConfig(C_UPDATE);
				final String s_new  = readConfig(C_NEW);

				updateConfig = parseData(s_update);
				newConfig =  parseData(s_new);

				cleanUpConfigs();
				// On a full load, resources come from the update config when it is newer than
				// current, otherwise current's resources are fetched again. On a check-only run,
				// the listener is called only when both update and current configs exist.
				if(!onlyChecking)
				{
					downloadResources(isUpdated()?C_UPDATE : C_CURRENT);
				}
				else
				{
					if(updateConfig != null && currentConfig != null)
					{
						if(updateConfig.isUpdateFor(currentConfig))
							confchangelistener.updatedConfigAvailable();
						else
							confchangelistener.noUpdateAvailable();

					}
				}
			}
		})).start();
	}

	/**
	 * Replaces dest with a byte-for-byte copy of src in 1024-byte chunks, creating missing parent
	 * folders. I/O errors are printed, not thrown; if src cannot be opened, dest has already been
	 * deleted and stays absent.
	 */
	public void copy (File src, File dest) {
		if(dest.exists())
			dest.delete();
		File par = dest.getParentFile();
		par.mkdirs();
		if (src.exists())
		{

		}
		InputStream is;
		try {
			is = new FileInputStream(src);
			OutputStream os = new FileOutputStream(dest);
			byte[] buff = new byte[1024];
			int len;
			try {
				while ((len = is.read(buff)) > 0 ) {
					os.write(buff, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}


	/**
	 * from is C_CURRENT or C_UPDATE. It starts ResourceDownloader with that config's resources,
	 * the default language, this handler, the folder name for from and the current folder name. A
	 * missing config only shows a toast.
	 */
	public void downloadResources(int from)
	{
		if(getConfig(from) == null)
		{
			BeaconCMSApp.getInstance().showToastMessage("No Config");
			return;
		}
		// The notification is built before the download starts, so progress updates find a builder
		// and manager in place.
		initNotification();
		(new ResourceDownloader(ctxt,
								getConfig(from).getResources(),
								defLang,
								this,
								folder[from],
								folder[C_CURRENT]
								)).execute();
	}

	/**
	 * Called when the ressource download is finished.
	 */
	public void downloadsDone()
	{
		// When the update is newer, switchConfigs moves the update folder over current first. The
		// notification then shows 100 of 100 and is cancelled five seconds later. new Handler()
		// binds to the calling thread's Looper, so this must run on a thread that has one.
		Log.d("ConfigLoading", "ConfigHandler" + ": downloadsDone");
		if(isUpdated())
		{
			Log.i("Config" , "CONFIG UPDATED");
			switchConfigs();
		}
		else
		{
			Log.i("Config" , "CONFIG NOT UPDATED");
		}
		if(mBuilder != null && mNotifyManager != null) {
			mBuilder.setContentText("Download complete")
					.setProgress(100, 100, false);
			mNotifyManager.notify(PROGRESS_NOTIFICATION_ID, mBuilder.build());
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mNotifyManager != null)
						mNotifyManager.cancel(PROGRESS_NOTIFICATION_ID);
				}
			}, 5000);
		}
		// The app receives currentConfig whether or not a switch happened.
		BeaconCMSApp.getInstance().configIsReady(currentConfig);
	}

	/**
	 * Returns currentConfig for 0 and updateConfig for any other value, including C_NEW.
	 */
	public BeaconConfig getConfig(int from)
	{
		switch (from) {
		case C_CURRENT:
			return currentConfig;
		default:
			return updateConfig;
		}
	}

	/**
	 * Re-reads the current config from disk, replacing the field even with null when parsing
	 * fails. It then asks checkLocalFiles whether the local files for the default language are
	 * present. It returns true only when both hold, and only then is the app told the config is
	 * ready.
	 */
	public synchronized boolean hasConfig()
	{
		boolean result = false;
		this.currentConfig = this.parseData(readConfig(C_CURRENT));
		if(currentConfig != null) {
			// The folder path is the parent of the config file, i.e. the internal path plus
			// "current".
			this.currentConfig.setFolderPath((new File(h.getDefaultPathInternal(), folder[C_CURRENT] + File.separator + this.configFileName)).getParentFile().getPath());
			result = currentConfig.checkLocalFiles(C_CURRENT, folder, ctxt, BeaconCMSApp.getDefaultLang());
		}
		if(result)
		{
			BeaconCMSApp.getInstance().configIsReady(currentConfig);
		}


		return currentConfig != null && result;
	}

	/**
	 * Builds and posts the progress notification. On API 26 and later a low-importance channel is
	 * required, with an id built from the application info name. Older versions get a vibration
	 * pattern and a different icon. It starts at 0 of 10 with a determinate bar.
	 */
	private void initNotification() {
		mNotifyManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel, but only on API 26+ because
			// the NotificationChannel class is new and not in the support library

			String channelId = ctxt.getApplicationInfo().name + ".notification_download_channel";
			NotificationChannel mChannel = new NotificationChannel(channelId, ctxt.getString(R.string.notification_channel_download_description), NotificationManager.IMPORTANCE_LOW);
			mNotifyManager.createNotificationChannel(mChannel);

			mBuilder = new NotificationCompat.Builder(ctxt, mChannel.getId());
			mBuilder.setSmallIcon(R.drawable.download_icon);
		} else {
			mBuilder = new NotificationCompat.Builder(ctxt);
			mBuilder.setVibrate(new long[]{0, 250, 250, 250});
			mBuilder.setSmallIcon(R.drawable.logo);
		}

		mBuilder.setContentTitle(ctxt.getString(R.string.config_content_title))
				.setContentText(ctxt.getString(R.string.config_content_progress));
		mBuilder.setProgress(10, 0, false);
		mNotifyManager.notify(PROGRESS_NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * True when an update exists and no current config does, false when there is no update,
	 * otherwise the result of isUpdateFor against current.
	 */
	private boolean isUpdated()
	{
		if(updateConfig != null && currentConfig == null) return true;
		if(updateConfig == null) return false;
		return updateConfig.isUpdateFor(currentConfig);
	}

	/**
	 * Full load: the downloaded config's resources will be fetched.
	 */
	public synchronized void loadAndSaveConfig()
	{
		loadAndSaveConfig(true);
	}

	/**
	 * Load the config from the service.
	 */
	public synchronized void loadAndSaveConfig(boolean fullLoad)
	{
		// Set before the download starts; configDownloadDone reads it later on its own thread to
		// choose between fetching resources and only reporting.
		this.onlyChecking = !fullLoad;
		// Re-read from disk so the modification date sent to the server matches what is stored.
		this.currentConfig = this.parseData(readConfig(C_CURRENT));
		if(this.currentConfig != null)
			this.currentConfig.setFolderPath((new File(h.getDefaultPathInternal(), folder[C_CURRENT]+ File.separator + this.configFileName)).getParentFile().getPath());
		(new ConfigDownloaderAsync(h,
								   folder[C_NEW] + File.separator + configFileName,
								   this)).execute(BEACON_CONFIG_URL, currentConfig!=null? currentConfig.modDate() : "", staging?"1":"0");
	}

	/**
	 * Builds actions keyed by their "id" string; only PLACE and PROXIMITY types yield an entry,
	 * and a later duplicate id replaces an earlier one. A missing type gives "", for which valueOf
	 * throws IllegalArgumentException, so that entry is logged and skipped.
	 */
	private Map<String, AbstractAction> parseActions(JSONArray actions)
	{
		Map<String, AbstractAction> resultmap = new HashMap<String, AbstractAction>();
		for (int i = 0; i < actions.length(); i++) {
			try {
				JSONObject act = actions.getJSONObject(i);
				// The type is upper-cased with the root locale before being matched against the
				// ActionType constant names.
				ActionType aType = ActionType.valueOf(act.optString("type").toUpperCase(Locale.ROOT)); 
				AbstractAction newEntry = null;
				if(aType != null)
				{
					switch (aType) {
					case PLACE:
						newEntry = parsePlaceAction(act);
						break;
					case PROXIMITY:
						newEntry = parseProximityAction(act);
						break;
					default:
						break;
					}
					if(newEntry != null)
					{
						// id, module, autoCloseAfterSeconds and resources are required; a missing
						// one throws and the whole action is dropped.
						String id = act.getString("id");
						newEntry.setId(id);
						newEntry.setModule(act.getString("module"));
						newEntry.setAutoCloseAfterSeconds(act.getInt("autoCloseAfterSeconds"));
						newEntry.setResources(parseIDs(act.getJSONArray("resources"), true));
						// The optional active window passes its from and to strings on unchanged.
						if(act.has("active"))
						{
							JSONObject active = act.getJSONObject("active");
							if(active.has("to"))
							{
								newEntry.setTo(active.getString("to"));
							}
							if(active.has("from")){
								newEntry.setFrom(active.getString("from"));
							}
						}
						newEntry.isActive();
						resultmap.put(id, newEntry);
					}
				}
			} catch (JSONException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

        return resultmap;
	}

	/**
	 * Input of 10 characters or fewer, including the empty string readConfig returns for a missing
	 * file, yields null. languages, regions, devices, mapmarker, actions and modules are required;
	 * resources, documents and resourcesets are optional. Once modDate is read, result is already
	 * set, so a missing later section stops parsing but still returns a partly filled config.
	 */
	public synchronized BeaconConfig parseData(String in)
	{
		BeaconConfig result = null;
		if(in != null && in.length() > 10)
		{
			try {
				JSONObject rootJson = new JSONObject(in);
				JSONObject dataset = rootJson.getJSONObject("data");
				String modDate = dataset.getString("modDate");
				result = new BeaconConfig(modDate);

				result.addLanguages(parseLanguages(dataset.getJSONArray(JSON_KEY_LANGUAGES)));
				if(dataset.has(JSON_KEY_RESOURCES))
					result.addRes(parseResources(dataset.getJSONArray(JSON_KEY_RESOURCES)));
				result.addRegions(parseRegions(dataset.getJSONArray(JSON_KEY_REGIONS)));
				result.addDevices(parseDevices(dataset.getJSONArray(JSON_KEY_DEVICES)));
				result.addMarkers(parseMarkers(dataset.getJSONArray(JSON_KEY_MAP_MARKERS)));
				result.addActions(parseActions(dataset.getJSONArray(JSON_KEY_ACTIONS)));
				result.addModules(parseModules(dataset.getJSONArray(JSON_KEY_MODULES)));
				if(dataset.has(JSON_KEY_DOCUMENTS))
					result.addDocuments(parseDocuments(dataset.getJSONArray(JSON_KEY_DOCUMENTS)));
				if(dataset.has(JSON_KEY_RESOURCESETS))
					result.addResourceSets(parseResourceSets(dataset.getJSONArray(JSON_KEY_RESOURCESETS)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Devices keyed by id, with the uuid lower-cased and ma and mi read as integers; an entry
	 * missing any key is logged and skipped.
	 */
	private Map<Integer, DeviceConfig> parseDevices(
			JSONArray devices) {
		Map<Integer, DeviceConfig> resultList = new HashMap<Integer, DeviceConfig>();
		for(int i = 0; i < devices.length(); i++)
		{
			try {
				JSONObject dev = devices.getJSONObject(i);
				int id  = dev.getInt("id");
				String uuid = dev.getString("uuid");
				int ma = dev.getInt("ma");
				int mi = dev.getInt("mi");
				DeviceConfig d = new DeviceConfig(id, uuid.toLowerCase(), ma, mi);
				resultList.put(id, d);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultList;
	}
	/**
	 * Documents keyed by id, each with its type and the set ids from its "sets" array.
	 */
	private Map<Integer,DocumentConfig> parseDocuments(JSONArray documents) {
		Map<Integer, DocumentConfig> resultList = new HashMap<Integer, DocumentConfig>();
		for(int i = 0; i < documents.length(); i++)
		{
			try {
				JSONObject doc = documents.getJSONObject(i);
				int id = doc.getInt("id");
				String type = doc.getString("type");
				List<Integer> setIDs = parseIDs(doc.getJSONArray("sets"), true);
				DocumentConfig document = new DocumentConfig(id, type, setIDs);
				resultList.put(id, document);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultList;
	}
	/**
	 * With isIDList true, entries are read as ints, and values that cannot be converted fall back
	 * to -1 and are dropped; for example [3,"7",null] gives [3,7]. With false, each entry is an
	 * object whose "id" is read. Because -1 marks a missing value, a real id of -1 is dropped too.
	 */
	private List<Integer> parseIDs(JSONArray entries, boolean isIDList) {
		List<Integer> resultList = new Vector<Integer>();
		for(int i = 0; i < entries.length(); i++)
		{
			try {
				int value;
				if(isIDList)
					value = entries.optInt(i, -1);
				else
					value = entries.getJSONObject(i).optInt("id", -1);
				if(value != -1)
					resultList.add(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		return resultList;
	}
	/**
	 * Keeps entries in array order; one that cannot be read as a string is logged and skipped.
	 */
	private List<String> parseLanguages(JSONArray languages) {
		List<String> resultList = new Vector<String>();
		for(int i = 0; i < languages.length(); i++)
		{
			try {
				if(languages.getString(i) != null)
					resultList.add(languages.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultList;
	}
	/**
	 * Markers keyed by id with integer coordinates; a missing "set" becomes -1, and the last
	 * constructor flag is true only when a set was given.
	 */
	private Map<Integer, MarkerConfig> parseMarkers(
			JSONArray markers) {
		Map<Integer, MarkerConfig> resultList = new HashMap<Integer, MarkerConfig>();
		for(int i = 0; i < markers.length(); i++)
		{
			try {
				JSONObject mar = markers.getJSONObject(i);
				int id = mar.getInt("id");
				int x = mar.getInt("xcoor");
				int y = mar.getInt("ycoor");
				int set = mar.optInt("set", -1);
				MarkerConfig marker = new MarkerConfig(set, id, x, y, (set != -1));
				resultList.put(id, marker);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		return resultList;
	}
	/**
	 * For each module it reads id, type and an optional action list, which stays null when absent
	 * rather than empty. Levels, challenges and audioguides are each parsed entry by entry, and a
	 * failing entry is logged and skipped without dropping the module. Levels are only read when
	 * ChallengeResultHandler.cList exists.
	 */
	private Map<Integer, ModuleConfig> parseModules(
			JSONArray modules) {
		Map<Integer, ModuleConfig> resultList = new HashMap<Integer, ModuleConfig>();
		for(int i = 0; i < modules.length(); i++)
		{
			try {
				JSONObject module = modules.getJSONObject(i);
				int id = module.getInt("id");
				String type = module.getString("type");
				List<String> actions = null;
				JSONArray jactions = module.optJSONArray("actions");

				if(jactions != null)
				{
					actions = new Vector<String>();
					for(int j = 0;j < jactions.length(); j++)
						actions.add(jactions.getString(j));
				}
				List<Level> levelList = new ArrayList<Level>();
				JSONArray levels = module.optJSONArray("levels");
				if(levels != null && ChallengeResultHandler.cList != null) {
					for(int j=0; j < levels.length(); j++) {
						// Setzt das Json Objekt in ein vorhandenes Level Objekt um
						try {
							JSONObject curLevel = levels.getJSONObject(j);
							ObjectMapper mapper = new ObjectMapper();
							// Jackson maps the level JSON straight onto Level; a fresh
							// ObjectMapper is created for each level.
							Level level = mapper.readValue(curLevel.toString(), Level.class);
							levelList.add(level);
							// Setze noetige Varialben
							int miniBeaconId = level.getUuid().getMi();
							// Pairing is by position: level j sets the beacon id of challenge j
							// from its uuid's mi value. Levels beyond the list's size are still
							// added to levelList.
							if (j < ChallengeResultHandler.cList.size()) {
								if (level.getUuid() != null) {
									ChallengeResultHandler.cList.get(j).setBeaconId(miniBeaconId);
								}
							}
						} catch (Exception e) {
							Log.e(LOGTAG, "ConfigHandler: " + e.getMessage());
						}
					}
				}

				List<ChallengeConfig> challengesList = new ArrayList<ChallengeConfig>();
				JSONArray challenges = module.optJSONArray("challenges");
				if(challenges != null) {
					for(int j=0; j < challenges.length(); j++) {
						try {
							JSONObject curChallenge = challenges.getJSONObject(j);
							// Lese die Actions aus, wenn welche vorhanden sind
							List<String> challengeActionlist = null;
							// A challenge without an "actions" array throws here and is dropped by
							// the catch below.
							JSONArray actArray = curChallenge.getJSONArray("actions");
							if(actArray != null) {
								challengeActionlist = new Vector<String>();
								for(int k = 0; k < actArray.length(); k++) {
									challengeActionlist.add(actArray.getString(k));
								}
							}
							// Setze Berechnete Werte
							int curChallengeId = curChallenge.getInt("id");
							String curName = curChallenge.getString("name");
							int curSetId = curChallenge.getInt("set");
							// Erzeuge das ChallengeConfig Objekt
							ChallengeConfig currentChallenge = new ChallengeConfig(curChallengeId, curName, challengeActionlist, curSetId);
							challengesList.add(currentChallenge);
						} catch (Exception e) {
							Log.e(LOGTAG, "ConfigHandler: " + e.getMessage());
						}
					}
				}

				List<AudioguideConfig> audioguidesList = new ArrayList<AudioguideConfig>();
				JSONArray audioguides = module.optJSONArray("audioguides");
				if(audioguides != null) {
					for(int j=0; j < audioguides.length(); j++) {
						try {
							JSONObject curAudioguide = audioguides.getJSONObject(j);
							// Lese die Actions aus, wenn welche vorhanden sind
							List<String> audioguideActionList = null;
							JSONArray actArray = curAudioguide.getJSONArray("actions");
							if(actArray != null) {
								audioguideActionList = new Vector<String>();
								for(int k = 0; k < actArray.length(); k++) {
									audioguideActionList.add(actArray.getString(k));
								}
							}
							// Setze Berechnete Werte
							int curAudioguideId = curAudioguide.getInt("id");
							String curName = curAudioguide.getString("name");
							// Optional fields default to an empty activation code, set 0 and zero
							// items.
							String activationCode = curAudioguide.optString("activation_code", "");
							int setId = curAudioguide.optInt("set", 0);
							int numItems = curAudioguide.optInt("num_items", 0);
							// Erzeuge das AudioguideConfig Objekt
							AudioguideConfig currentAudioguide = new AudioguideConfig(curAudioguideId, curName, activationCode, audioguideActionList, setId, numItems);
							audioguidesList.add(currentAudioguide);
						} catch (Exception e) {
							Log.e(LOGTAG, "ConfigHandler: " + e.getMessage());
						}
					}
				}

				// The level, challenge and audioguide lists are never null here, possibly empty,
				// while actions may be null.
				ModuleConfig moduleConfig = new ModuleConfig(id, type, actions, levelList, challengesList, audioguidesList);
				resultList.put(id, moduleConfig);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		return resultList;
	}
	/**
	 * activator, hold, delay, push, popup and regions are required; documents defaults to an empty
	 * list and messages are optional. Any failure returns null, which parseActions skips.
	 */
	private PlaceAction parsePlaceAction(
			JSONObject obj) {

		PlaceAction result = null;
		try {
			PlaceActionActivator activ = PlaceActionActivator.fromString(obj.getString("activator"));
			int stay = obj.getInt("hold");
			int delay = obj.getInt("delay");
			boolean push = obj.getBoolean("push");
			boolean popup = obj.getBoolean("popup"); 
			JSONArray regions = obj.getJSONArray("regions");
			JSONArray defDocuments = new JSONArray();
			if(obj.has("documents"))
				defDocuments = obj.getJSONArray("documents");
			result = new PlaceAction(stay, delay, push, popup, activ, parseIDs(regions, true), parseIDs(defDocuments, true));

			if(obj.has("messages"))
				result.addMessages(parsePlaceActionMessages(obj.getJSONArray("messages")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each message needs text, lang and title. The try wraps the whole loop, so the first bad
	 * message stops parsing and only the messages before it are kept.
	 */
	private List<MessageConfig> parsePlaceActionMessages(JSONArray jsonArray) {
		List<MessageConfig> resultList = new Vector<MessageConfig>();
		try {
			for(int i = 0; i < jsonArray.length(); i++ ) {
				JSONObject obj = jsonArray.getJSONObject(i);

				String text = obj.getString("text");
				String lang = obj.getString("lang");
				String title = obj.getString("title");

				resultList.add(new MessageConfig(text, lang, title));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultList;
	}
	/**
	 * activator, margin and regions are required; a missing mapmarker becomes -1 and documents
	 * default to an empty list.
	 */
	private ProximityAction parseProximityAction(
			JSONObject obj) {

		ProximityAction result = null;
		try {
			ProximityActionActivator activ = ProximityActionActivator.fromString(obj.getString("activator"));
			int margin = obj.getInt("margin");
			int marker = obj.optInt("mapmarker", -1);
			JSONArray regions = obj.getJSONArray("regions");
			JSONArray defDocuments = new JSONArray();
			if(obj.has("documents"))
				defDocuments = obj.getJSONArray("documents");
			result = new ProximityAction(activ, margin, parseIDs(regions, true), parseIDs(defDocuments, true), marker);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Regions keyed by id with an optional device list; a device entry that is not an int throws
	 * and drops the whole region.
	 */
	private Map<Integer, RegionConfig> parseRegions(JSONArray regions) {
		Map<Integer, RegionConfig> resultList = new HashMap<Integer, RegionConfig>();
		for(int i = 0; i < regions.length(); i++)
		{
			try {
				JSONObject region = regions.getJSONObject(i);
				int id = region.getInt("id");
				RegionConfig regionConf = new RegionConfig(id);

				JSONArray devices = region.optJSONArray("devices");
				if(devices != null)
					for(int j = 0; j < devices.length(); j++)
					{
						regionConf.addDeviceID(devices.getInt(j));
					}
				resultList.put(id, regionConf);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		return resultList;
	}

	/**
	 * Requires "lang", otherwise null is returned. The type is chosen by which key exists: "file"
	 * first, then "url", else text. Content is read under the key named by the type's toString()
	 * and becomes empty if that fails. Missing AR values default to 0 or false.
	 */
	private ResourceItem parseResourceItem(JSONObject item)
	{
		ResourceItem result = null;
		try {
			result = new ResourceItem(item.getString("lang"));
			if(item.has("file"))
				result.setItemType(ResourceItemType.FILE);
			else if(item.has("url"))
				result.setItemType(ResourceItemType.URL);
			else
				result.setItemType(ResourceItemType.TEXT);
			try {
				result.setTextOrFile(item.getString(result.getiType().toString()));
			} catch (JSONException e) {
				result.setTextOrFile("");
			}
			result.setModDate(item.has("modDate")?item.getString("modDate"):"");
			result.setTitle(item.has("title")?item.getString("title"):"");
			result.setSize(item.has("size")?item.getInt("size"):0);
			result.setArPosX((float) item.optDouble("ar_pos_x", 0));
			result.setArPosY((float) item.optDouble("ar_pos_y", 0));
			result.setArPosZ((float) item.optDouble("ar_pos_z", 0));
			result.setArRotX((float) item.optDouble("ar_rot_x", 0));
			result.setArRotY((float) item.optDouble("ar_rot_y", 0));
			result.setArRotZ((float) item.optDouble("ar_rot_z", 0));
			result.setArScale((float) item.optDouble("ar_scale", 0));
			// Out-of-range modes are clamped: with exactly the four modes below, 7 becomes 3
			// (PLANE_BOTH) and -2 becomes 0 (IMAGE_TRIGGER). A value the switch does not list
			// keeps IMAGE_TRIGGER.
			int modeValue = item.optInt("ar_detection_mode", 0);
			if (modeValue > (ArDetectionMode.values().length - 1)) {
				modeValue = ArDetectionMode.values().length - 1;
			}
			if (modeValue < 0) {
				modeValue = 0;
			}
			ArDetectionMode mode = ArDetectionMode.IMAGE_TRIGGER;
			switch(modeValue) {
				case 0: {
					mode = ArDetectionMode.IMAGE_TRIGGER;
				}
				break;
				case 1: {
					mode = ArDetectionMode.PLANE_HORIZONTAL;
				}
				break;
				case 2: {
					mode = ArDetectionMode.PLANE_VERTICAL;
				}
				break;
				case 3: {
					mode = ArDetectionMode.PLANE_BOTH;
				}
				break;
			}
			result.setArDetectionMode(mode);
			result.setArUseChromaKey(item.optBoolean("ar_use_chroma_key", false));
			result.setArChromaRed(item.optInt("ar_chroma_red", 0));
			result.setArChromaGreen(item.optInt("ar_chroma_green", 0));
			result.setArChromaBlue(item.optInt("ar_chroma_blue", 0));
			result.setArPhysWidth((float) item.optDouble("ar_phys_width", 0));
			result.setArPhysHeight((float) item.optDouble("ar_phys_height", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The type string is upper-cased to match RessourceType, and an unknown type drops the
	 * resource. An item that is not an object drops the whole resource, while an item
	 * parseResourceItem returns as null is passed to addItem as is.
	 */
	private Map<Integer,ResourceConfig> parseResources(JSONArray resources)
	{
		Map<Integer, ResourceConfig> resultList = new HashMap<Integer, ResourceConfig>();
		for(int i = 0; i < resources.length(); i++)
		{
			try {
				JSONObject res = resources.getJSONObject(i);
				int id = res.getInt("id");
				RessourceType ressType = RessourceType.valueOf(res.getString("type").toUpperCase(Locale.ROOT));
				ResourceConfig r = new ResourceConfig(id, ressType);
				JSONArray items = res.getJSONArray("items");
				for(int j = 0; j < items.length(); j++)
				{
					JSONObject itemObject = items.getJSONObject(j);
					r.addItem(parseResourceItem(itemObject));
				}
				resultList.put(id, r);
			} catch (JSONException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		return resultList;
	}
	/**
	 * Resource sets keyed by id, each with its type and the resource ids it groups.
	 */
	private Map<Integer, ResourceSetConfig> parseResourceSets(
			JSONArray resourcesets) {
		Map<Integer, ResourceSetConfig> resultList = new HashMap<Integer, ResourceSetConfig>();
		for(int i = 0; i < resourcesets.length(); i++)
		{
			try {
				JSONObject resSet = resourcesets.getJSONObject(i);
				int id = resSet.getInt("id");
				String type = resSet.getString("type");
				JSONArray resources = resSet.getJSONArray("resources");
				ResourceSetConfig r = new ResourceSetConfig(id, type, parseIDs(resources, true));
				resultList.put(id, r);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return resultList;
	}
	/**
	 * Joins the file's lines with no separators, which keeps JSON valid. A missing or unreadable
	 * file is logged and whatever was read so far is returned, usually an empty string.
	 */
	public synchronized String readConfig(int from)
	{
		File cfSrc = new File(h.getDefaultPathInternal(), folder[from] + File.separator + this.configFileName);
		StringBuilder builder = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(cfSrc));

			String line;
			while ((line = reader.readLine()) != null)
			{
				builder.append(line);
			}
			reader.close();

		} catch (IOException e) {
			Log.e(LOGTAG, "Cannot read Config from Internal");
		}

		return builder.toString();
	}

	/**
	 * Depth-first: files are deleted, subdirectories recursed into, then the folder itself
	 * removed; a path that is not an existing directory is left alone.
	 */
	private void recursiveDelete(File f)
	{
		if(!(f.exists() && f.isDirectory()))
			return;

		File[] files = f.listFiles();
		for(File file : files)
		{
			if(file.isFile())
			{
				file.delete();
			}
			else if(file.isDirectory())
			{
				recursiveDelete(file);
			}
		}
		f.delete();

	}

	/**
	 * The allowed names are the local file names of every FILE item across all resources. Every
	 * other top-level entry of the folder is deleted, including the config file; a subdirectory
	 * not in the list is only removed if empty.
	 */
	private void removeFilesFromFolderNotNeededForConfig(int src, BeaconConfig config)
	{
		Vector<String> allowedFiles = new Vector<String>();
		Map<Integer, ResourceConfig> res = config.getResources();
		Iterator<Integer> k = res.keySet().iterator();
		while(k.hasNext())
		{
			for(ResourceItem item : res.get(k.next()).getItems())
			{
				if(item.getiType() == ResourceItemType.FILE)
				{
					allowedFiles.add(item.buildLocalFileName());
				}
			}
		}
		File folder = new File(h.getDefaultPathInternal(), ConfigHandler.folder[src]);
		if(!(folder.exists() && folder.isDirectory()))
			return;
		for(File file : folder.listFiles())
		{
			if(!allowedFiles.contains(file.getName()))
			{
				file.delete();
			}
		}
	}

	/**
	 * The current tree is deleted before the rename so the update folder can take its name. The
	 * config objects then follow the files: update becomes current with the new folder path, and
	 * the update slot is cleared.
	 */
	private void switchConfigs()
	{
		File src = new File(h.getDefaultPathInternal(), folder[C_UPDATE]);
		File dst = new File(h.getDefaultPathInternal(), folder[C_CURRENT]);
		recursiveDelete(dst);
		src.renameTo(dst);
		this.currentConfig = updateConfig;
		currentConfig.setFolderPath(dst.getPath());
		this.updateConfig = null;
	}

	/**
	 * Only affects resource downloads started after this call.
	 */
	public void switchDefLang(String target)
	{
		this.defLang = target;
	}

	/**
	 * Shows percent done as updated*100/total, capped at 100; for example 350 of 1000 gives 35. A
	 * total of 0 or less shows 0 of 0. A changed total resets lastdone to -1 so the first value is
	 * always applied. The product is computed in long, so large byte counts do not overflow int.
	 */
	public void updateNotification(final long updated, long total){
		//Auf Update initialisieren
		if(total != lasttotal) {
			//Neuen Download starten
			lastdone = -1;
			lasttotal = total;
        }
        // Create/continue notification
        if(mBuilder == null || mNotifyManager == null) //nicht gueltig oder nicht initialisiert
        {
            initNotification();
        }
        int progress = 0;
        int max = 0;

        if(total > 0)
        {
            max = 100;
            int done = (int) (updated * 100 / total);
            if(done > 100)
                done = 100;
            progress = done;
        }
        if(progress != lastdone)
        {
            lastdone = progress;
            //only update on change
            mBuilder.setProgress(max, progress, false);
        }

        // Posted on every call even when the percentage is unchanged.
        mNotifyManager.notify(PROGRESS_NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Receives the update-available and no-update callbacks.
     */
    public void useListener(ConfigStateChangeListener confchangelistener) {
        this.confchangelistener = confchangelistener;
    }

	/**
	 * Read when the next loadAndSaveConfig starts its download.
	 */
	public void setStaging(boolean targetStatus)
	{
		staging = targetStatus;
	}
}
