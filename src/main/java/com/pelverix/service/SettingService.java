/*
 * Runs as a long-lived Android service that saves bookshelf data, starts background startup tasks
 * and caches device and app identifiers in static fields for the rest of the app. Static send
 * helpers build BaseEvents addressed with LOCATION and one of the event ids numbered from 170.
 * doExecuteEvent receives those events and saves books, read records and reader styles through
 * injected DAOs, acknowledges push messages, or queues backed-up books for download after login.
 * onCreate loads app metadata and submits a DoWhat that makes doExecuteDoWhat fetch missing covers
 * and book info over Wi-Fi; in the main process only, it also schedules a one-time device upload.
 * doCreate then runs the startup tasks and loads the cached identifiers, and getImsi, getImei and
 * getMacAddress return an empty string rather than null once loaded.
 */
package com.pelverix.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseService;
import com.core.sdk.core.DoWhat;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.core.MessageHandListener;
import com.core.sdk.core.MessageCenter;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.PhoneUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.model.UserFrom;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.LoadErrorDeviceIDTask;
import com.pelverix.task.StartupDeviceTask;
import com.pelverix.task.StartupSyncTask;
import com.pelverix.task.BookDownloadManager;
import com.pelverix.task.LegacyMigrationTask;
import com.pelverix.task.ReadProgressManager;
import com.pelverix.task.LoadUserTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

import com.pelverix.api.BookApi;
import com.pelverix.api.ActionReporter;

import com.pelverix.util.CollectStateUtil;

import com.pelverix.task.MessageTask;

import com.pelverix.util.IdUtil;
import com.pelverix.util.BookUrlUtil;

public class SettingService extends BaseService {

	/**
	 * Returned by every version getter below, so changing these constants changes what all of them
	 * report.
	 */
	private static final String VERSION_NAME = "5.37.1";
	private static final int VERSION_CODE = 5371;

    /**
     * Static so that the static getters can read it; volatile because the scheduler thread and the
     * main thread both read it.
     */
    private static volatile String deviceId = null;
	private static volatile String clientId = null;
	/**
	 * Hands out the event ids below, starting at 170; each getAndIncrement runs in declaration
	 * order during class initialisation.
	 */
	private static final AtomicInteger eventIdGenerator = new AtomicInteger(170);

    /**
     * Because the ids come from the generator in order, EVENT_TYPE_n equals 169 + n (EVENT_TYPE_1
     * = 170, EVENT_TYPE_55 = 224); inserting, removing or reordering a declaration shifts every id
     * after it.
     */
    public final static int EVENT_TYPE_1 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_2 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_3 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_4 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_5 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_6 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_7 = eventIdGenerator.getAndIncrement();
	/**
	 * These three ids are private because only this class's send helpers and doExecuteEvent use
	 * them: book save 177, read record 178, reader style 179.
	 */
	private static final int EVENT_BOOK_SAVE = eventIdGenerator.getAndIncrement();
	private static final int EVENT_READ_RECORD = eventIdGenerator.getAndIncrement();
	private static final int EVENT_READER_STYLE = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_11 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_12 = eventIdGenerator.getAndIncrement();
	/**
	 * Id 182, handled in doExecuteEvent by refreshing the read-record DAO.
	 */
	public static final int EVENT_SHELF_REFRESH = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_14 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_15 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_16 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_17 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_18 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_19 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_20 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_21 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_22 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_23 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_24 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_25 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_26 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_27 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_28 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_29 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_30 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_31 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_32 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_33 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_34 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_35 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_36 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_37 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_38 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_39 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_40 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_41 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_42 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_43 = eventIdGenerator.getAndIncrement();

    /**
     * Id 213; its event carries msgId and handType in the extras map, which doExecuteEvent
     * forwards to MessageTask.sendAck.
     */
    public final static int EVENT_PUSH_ACK = eventIdGenerator.getAndIncrement();

    public final static int EVENT_TYPE_45 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_46 = eventIdGenerator.getAndIncrement();

    /**
     * Id 216; its event carries uid and pwd extras, which doExecuteEvent uses to fetch backup
     * books and queue their downloads.
     */
    public final static int EVENT_LOGIN_SYNC = eventIdGenerator.getAndIncrement();

    public final static int EVENT_TYPE_48 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_49 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_50 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_51 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_52 = eventIdGenerator.getAndIncrement();

    public final static int EVENT_TYPE_53 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_54 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_55 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_56 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_57 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_58 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_59 = eventIdGenerator.getAndIncrement();

    public final static int EVENT_TYPE_60 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_61 = eventIdGenerator.getAndIncrement();

    public final static int EVENT_TYPE_62 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_63 = eventIdGenerator.getAndIncrement();

    public final static int EVENT_TYPE_64 = eventIdGenerator.getAndIncrement();

    public final static int EVENT_TYPE_65 = eventIdGenerator.getAndIncrement();

    public final static int EVENT_TYPE_66 = eventIdGenerator.getAndIncrement();
    public final static int EVENT_TYPE_67 = eventIdGenerator.getAndIncrement();

    // Names callers use for events above: the shelf reload is what SupperActivity sends as
    // EVENT_TYPE_2, the skin change is EVENT_TYPE_55, the top bar color EVENT_TYPE_56; the reader's
    // own handler messages are EVENT_TYPE_24 to 30 (see BookReadingActivityNew.executeMessage).
    public final static int EVENT_RELOAD_SHELF = EVENT_TYPE_2;
    /**
     * Aliases share the value of the id they name, so a handler cannot tell them apart:
     * EVENT_THEME_CHANGED, WHAT_THEME_CHANGED and EVENT_STATUS_BAR_CHANGED are all 224.
     */
    public final static int EVENT_BOOK_SHELF = EVENT_RELOAD_SHELF;
    public final static int EVENT_THEME_CHANGED = EVENT_TYPE_55;
    public final static int WHAT_THEME_CHANGED = EVENT_THEME_CHANGED;
    public final static int EVENT_STATUS_BAR_CHANGED = EVENT_THEME_CHANGED;
    public final static int EVENT_TOP_BAR_CHANGED = EVENT_TYPE_56;
    public final static int MSG_UPDATE_SETTING = EVENT_TYPE_24;
    public final static int MSG_TTS_INIT_TIMEOUT = EVENT_TYPE_25;
    public final static int EVENT_TYPE_TIMER_UPDATE = EVENT_TYPE_26;
    public final static int EVENT_TYPE_TIMER_COMPLETE = EVENT_TYPE_29;
    public final static int MSG_CHAPTER_LOADED = EVENT_TYPE_30;
    // Events of their own.
    public final static int EVENT_SORT_SHELF = eventIdGenerator.getAndIncrement();
    public final static int EVENT_BOOK_ITEM_CHANGED = eventIdGenerator.getAndIncrement();
    public final static int EVENT_LAST_READ_CHANGED = eventIdGenerator.getAndIncrement();
    public final static int EVENT_OPEN_BAG_GROUP = eventIdGenerator.getAndIncrement();
    public final static int EVENT_UNREAD_MESSAGE = eventIdGenerator.getAndIncrement();
    public final static int EVENT_CANCEL_OPEN_ANIM = eventIdGenerator.getAndIncrement();
    public final static int EVENT_RELOAD_UPDATE_FLAGS = eventIdGenerator.getAndIncrement();
    public final static int EVENT_WIFI_SERVICE_STATE = eventIdGenerator.getAndIncrement();
    public final static int MSG_PROGRESS_TEXT = eventIdGenerator.getAndIncrement();
    public final static int EVENT_LOAD_BOOK_STATE = eventIdGenerator.getAndIncrement();
    public final static int EVENT_SAVE_DOWN_LOG = eventIdGenerator.getAndIncrement();
    public final static int EVENT_COVER_LOADED = eventIdGenerator.getAndIncrement();
    public final static int EVENT_COMMENT_CHANGED = eventIdGenerator.getAndIncrement();
    public final static int EVENT_RECHARGE_SUCCESS = eventIdGenerator.getAndIncrement();
    public final static int EVENT_PAY_FAILED = eventIdGenerator.getAndIncrement();
    public final static int EVENT_VIP_PAY_SUCCESS = eventIdGenerator.getAndIncrement();
    public final static int EVENT_CUSTOM_CATEGORY_CHANGED = eventIdGenerator.getAndIncrement();
    public final static int EVENT_READ_MODE_CHANGED = eventIdGenerator.getAndIncrement();

    /**
     * Every send helper in this class addresses its BaseEvent with this location.
     */
    public static final Location LOCATION = new Location(SettingService.class.getName());

	/**
	 * The DAOs and the API are injected fields, so they are null until injection has run; the
	 * event handlers and fetchMissingBookInfo depend on them.
	 */
	@Inject
	BookDao bookDao;

    @Inject
    BookApi bookApi;

	@Inject
	ReadRecordDao readRecordDao;

	@Inject
	ReaderStyleDao readerStyleDao;
	
	private final String TAG=this.getClass().getSimpleName();
	
    /**
     * Uploads the record count and recharge flag once through ActionReporter; on success it stores
     * the device id as uploaded, and onCreate then skips scheduling on later starts.
     */
    private static class UpdateDeviceTimerTask implements Runnable {

		/**
		 * Written from onDestroy on the main thread and read on the scheduler thread, hence
		 * volatile.
		 */
		private volatile boolean stopped = false;

		public void setStopped(boolean isStop) {
			this.stopped = isStop;
		}

		@Override
		public void run() {
			// Holds the class-wide SYNC_LOCK for the whole upload, so two runs of this task cannot
			// overlap.
			synchronized (SYNC_LOCK) {
				try {
					// The check is needed because ScheduledThreadPoolExecutor.shutdown still runs
					// already delayed tasks by default; a stop set in onDestroy before the
					// 10-second delay ends makes the run return without uploading.
					if (stopped) {
						return;
					}
					int recCnt = UserUtil.getRecCount();
					boolean isRecharge = UserUtil.isRecharged();

					ActionReporter dc = new ActionReporter();
					boolean uploadSuc = dc.upload(recCnt, isRecharge);
					// The result is logged only in debug builds.
					if (AppContast.isDebugModel()) {
						LogUtil.e(SettingService.class.getSimpleName(),
								"uploadSuc=" + uploadSuc);
					}
					if (uploadSuc) {
						UserUtil.setUploadedDeviceId(getDevId());
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(SettingService.class.getSimpleName(),
							"UpdateDeviceTimerTask:", e);
				}
			}
		}
	}

	/**
	 * Static, so they outlive a single service instance; onDestroy shuts the scheduler down only
	 * when both were set.
	 */
	static UpdateDeviceTimerTask uploadTask = null;
	static ScheduledExecutorService scheduler = null;

	@Override
	public void onCreate() {
		// The metadata is loaded before anything else, so getAppName and getAppIcon return the
		// real label and icon rather than their defaults.
		super.onCreate();
		loadAppMetaData(this);
		// The code 1517871 is matched in doExecuteDoWhat, which runs fetchMissingBookInfo.
		submitDoWhat(new DoWhat(1517871));
		try {
			String uid = UserUtil.getUploadedDeviceId();
			// Only runs while no device id has been recorded as uploaded; after one successful
			// upload, later creations skip the whole block.
			if (StringUtil.isEmpty(uid)) {
				scheduler = Executors.newScheduledThreadPool(1);
				String currentProcessName = SupperApplication
						.getCurrentProcessName(this);
				// The process name equals the package name only in the app's main process, so
				// other processes of the app never schedule the upload.
				if (getPackageName()
						.equalsIgnoreCase(currentProcessName)) {
					uploadTask = new UpdateDeviceTimerTask();
					// Upload device info once, 10 seconds after start in the main process
					scheduler.schedule(uploadTask, 10, TimeUnit.SECONDS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (scheduler != null && uploadTask != null) {
				// Sets the flag before shutdown so that a pending delayed run returns early
				// instead of uploading.
				uploadTask.setStopped(true);
				scheduler.shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In finally, so the service asks to be started again even if stopping the upload
			// threw.
			Intent intent = new Intent(this, SettingService.class);
			startService(intent);
		}
		super.onDestroy();
	}

	@Override
    protected void doCreate() {
        // Order matters for readers of the static fields: identifiers are loaded after the startup
        // tasks start, and the package list is filled last.
        runStartupTasks(this);
        loadDeviceId();
        loadClientId();
        // These getters are called for their caching side effect; their return values are
        // discarded.
        getImsi();
        getImei();
        getMacAddress();
        reportVersion();
        collectAppPackages(this);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Forwards to BaseService, passing Context.BIND_AUTO_CREATE in place of the flags it
		// received.
		return super.onStartCommand(intent, BIND_AUTO_CREATE, startId);
	}

	@Override
	protected void doExecuteEvent(BaseEvent baseEvent) {
		// Lets BaseService handle the event first; a null event then stops here before any getWhat
		// call.
		super.doExecuteEvent(baseEvent);
		if (baseEvent == null) {
			return;
		}
		if (baseEvent.getWhat() == EVENT_BOOK_SAVE) {
            try {
                Book book = (Book)baseEvent.getData();
                if(book!=null){
                	// A stored book with a positive group id keeps that group: if the stored group
                	// is 3 and the incoming book has 0, it is saved with 3. If the book is not
                	// stored or its group is 0 or less, the incoming group id is kept.
                	int groupID=-1;
                	Book tmpBook=bookDao.getBook(book.getBookID());
                	if(tmpBook!=null){
                		groupID=tmpBook.getGroupId();
                	}
                	if(groupID>0){
                		book.setGroupId(groupID);
                	}
                    bookDao.saveBook(book);
                    // Notifies the shelf of the group the book ended up in, after the group fix-up
                    // above.
                    SupperActivity.sendBookShelfGroupEvent(book.getGroupId());
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "Book Save Exception:", e);
            }
		} else if (baseEvent.getWhat() == EVENT_READ_RECORD) {
            try {
                ReadRecord rec = (ReadRecord)baseEvent.getData();
                readRecordDao.saveReadRecord(rec);
                // Tells the shelf that reading positions changed, right after the record is saved.
                BookShelfFragment.sendBookIndexEvent(null, -1, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
		} else if (baseEvent.getWhat() == EVENT_READER_STYLE) {
		    try {
                ReaderStyle rec = (ReaderStyle)baseEvent.getData();
                readerStyleDao.saveReaderStyle(rec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (baseEvent.getWhat() == EVENT_SHELF_REFRESH) {
		    try {
                readRecordDao.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (baseEvent.getWhat() == EVENT_PUSH_ACK) {
		    try {
                // Any failure here, such as missing extras, is swallowed without logging.
                HashMap<String, String> extra = baseEvent.getExtra();
                MessageTask.sendAck(extra.get("msgId"), extra.get("handType"));
            } catch (Exception e) {
            }
        } else if (baseEvent.getWhat() == EVENT_LOGIN_SYNC) {
            // Clears the download manager before checking credentials, so it is cleared even when
            // uid or pwd is empty and nothing is fetched.
            BookDownloadManager.clear();

            String uid = (String) baseEvent.getExtra().get("uid");
            String pwd = (String) baseEvent.getExtra().get("pwd");

            if(StringUtil.isEmpty(uid) || StringUtil.isEmpty(pwd)) return;

            List<Book> backupBooks = null;
            try {
                // A failed fetch is logged and leaves backupBooks null, so no downloads are
                // queued.
                backupBooks = bookApi.getBackupBooks(uid,pwd,1);
            }catch (Exception e){
                LogUtil.e(TAG, "Backup Books Exception:", e);
            }

            if(backupBooks != null && backupBooks.size()>0){
                for(Book book : backupBooks){
                    // Queues each backup book by its id; an empty or null list queues nothing.
                    BookDownloadManager.download(book.getBookID());
                }
            }
        }
	}

	@Override
	protected void doExecuteDoWhat(DoWhat doWhat) {
		super.doExecuteDoWhat(doWhat);
		// Matches the DoWhat that onCreate submits, so this runs once per service creation.
		if (doWhat.getWhat() == 1517871) {
			try {
                fetchMissingBookInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

	@Override
	protected void doDestroy() {
	}

    /**
     * Returns a fresh id only when the cached one is reported blocked; unlike getClientId, it does
     * not load when the cache is empty, so the id is null until doCreate's loadDeviceId has run.
     */
    public static String getDevId() {
		if (LoadErrorDeviceIDTask.isBlockedDevice(deviceId)) {
			loadDeviceId();
			return deviceId;
		}

    	return deviceId;
    }

    private static void loadDeviceId() {
        // The saved id wins, so the device keeps the same id across restarts; a new id is
        // generated and saved only when none is stored or the stored one is blocked.
        deviceId = UserUtil.getSavedDeviceId();
        if (StringUtil.isEmpty(deviceId) || LoadErrorDeviceIDTask.isBlockedDevice(deviceId)) {
            deviceId = IdUtil.newDeviceId();
            UserUtil.saveDeviceId(deviceId);
        }
    }

	/**
	 * Loads lazily on the first call after start, or again while the cached value is empty.
	 */
	public static String getClientId() {
        if (StringUtil.isNotEmpty(clientId)) {
            return clientId;
        }

    	loadClientId();
    	return clientId;
    }

    private static void loadClientId() {
        // Same pattern as loadDeviceId: a saved id is reused, and a generated one is persisted so
        // that later loads return it.
        clientId = UserUtil.getSavedClientId();
        if (StringUtil.isEmpty(clientId)) {
            clientId = IdUtil.newClientId();
            UserUtil.saveClientId(clientId);
        }
    }

    private void reportVersion() {
        try {
            getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVersionName() {
		return VERSION_NAME;
    }

    public static int getVersionCode() {
		return VERSION_CODE;
    }
    
    
    public static String getAppVersionName() {
        return VERSION_NAME;
    }

    /** The version code sent as "ver". */
    public static int getAppVersion(Context context) {
        return getAppVersionCode(context);
    }

    /** The advertising id of iOS clients; this client sends its device id (as Signer does). */
    public static String getIdfa() {
        return getDevId();
    }

    /** The id used for a visitor with no user: the device id. */
    public static String getDefaultUserId() {
        return getDevId();
    }

    /** Takes the sender's handlers off the message bus, so a closed screen gets no more events. */
    public static void removeListener(MessageSendListener listener) {
        // Unregisters only when the sender also implements MessageHandListener; any other sender
        // is left as it is.
        if (listener instanceof MessageHandListener) {
            MessageCenter.unregister((MessageHandListener) listener);
        }
    }

    public static int getAppVersionCode(Context context) {
		return VERSION_CODE;
	}

	public static void sendBookSaveEvent(Book book, MessageSendListener msgSender) {
        BaseEvent baseEvent = new BaseEvent(LOCATION, EVENT_BOOK_SAVE);
        baseEvent.setData(book);
		// The Book travels as event data and is saved in doExecuteEvent's EVENT_BOOK_SAVE branch.
		msgSender.sendEvent(baseEvent);
	}

	public static void sendReadRecordEvent(ReadRecord readRecord, MessageSendListener msgSender) {
	    // Stamps the caller's record with the current user id before sending, so the record it
	    // passed in is changed too.
	    readRecord.setUserId(SupperApplication.getCurrentUserId());
	    BaseEvent baseEvent = new BaseEvent(LOCATION, EVENT_READ_RECORD);
        baseEvent.setData(readRecord);
        msgSender.sendEvent(baseEvent);
    }

    public static void sendMessageAckEvent(String msgId, String handType, MessageSendListener msgSender) {
	    BaseEvent baseEvent = new BaseEvent(LOCATION, EVENT_PUSH_ACK);
	    HashMap<String, String> extra = new HashMap<>();
	    extra.put("msgId", msgId);
	    extra.put("handType", handType);
	    baseEvent.setExtra(extra);
	    msgSender.sendEvent(baseEvent);
	}

	public static void sendReadProgress(String bookID, int chapterNo, int chapterCount) {
	    String userId = SupperApplication.getCurrentUserId();
        ReadRecord rec = ReadRecord.create(bookID);
        rec.setUserId(userId);
        // The chapter index is stored before the clamping below, so a negative chapterNo is kept
        // in the record while the progress uses 1.
        rec.setChapterIndex(chapterNo);
        if (chapterNo < 0) {
            chapterNo = 1;
        }
        // Raising the count to chapterNo caps progress at 100: chapter 15 of 12 gives a count of
        // 15 and progress 100.0, and chapter 3 of 12 gives 3 * 100 / 12 = 25.0.
        if (chapterCount < chapterNo) {
            chapterCount = chapterNo;
        }
        // A count of 0 can only remain when chapterNo is 0, and the guard then gives 0 instead of
        // dividing by zero; chapterNo -1 with count 0 becomes 1 of 1, which gives 100.0.
        float pg = chapterCount > 0 ? chapterNo * 100F / chapterCount : 0F;
        rec.setProgress(pg);
        ReadProgressManager.save(bookID, rec);
        // Sends the record through the default sender, so it is also saved by this service's
        // EVENT_READ_RECORD branch.
        SettingService.sendReadRecordEvent(rec, BaseApplication.getDefaultMessageSender());
    }

    public static void sendReaderStyleEvent(ReaderStyle readerStyle, MessageSendListener msgSender) {
        BaseEvent baseEvent = new BaseEvent(LOCATION, EVENT_READER_STYLE);
        baseEvent.setData(readerStyle);
        msgSender.sendEvent(baseEvent);
    }
    
    public static void sendShelfRefreshEvent(MessageSendListener msgSender) {
    	BaseEvent baseEvent = new BaseEvent(LOCATION, EVENT_SHELF_REFRESH);
    	msgSender.sendEvent(baseEvent);
    }

    public static void sendLoginEvent(final MessageSendListener msgSender, String uid, String pwd) {
        // Runs before the event is sent; the uid and pwd extras are read back by the
        // EVENT_LOGIN_SYNC branch, which needs both to be non-empty.
        CollectStateUtil.onLogin();
        BaseEvent baseEvent = new BaseEvent(LOCATION, EVENT_LOGIN_SYNC);
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("uid", uid);
        extra.put("pwd", pwd);
        baseEvent.setExtra(extra);
        msgSender.sendEvent(baseEvent);
    }

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named POOL-COVER#1, POOL-COVER#2 and so on, one number per thread
            // created.
            return new Thread(r, "POOL-COVER#" + counter.getAndIncrement());
        }
    };

    /**
     * Four core threads with an unbounded queue, so execute never rejects a cover task and extra
     * tasks wait in the queue; the 10-second keep-alive does not end the core threads because core
     * timeout is not enabled.
     */
    private static final ThreadPoolExecutor COVER_EXECUTOR = new ThreadPoolExecutor(4, 4, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);

    private void fetchMissingBookInfo(){
        List<Book> books=null;
        try {
        	// A DAO failure is logged and treated like an empty shelf.
        	books=bookDao.getBooks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(books==null||books.size()==0){
        	return;
        }
        StringBuffer bots=new StringBuffer();
        for(int m=0;m<books.size();m++){
        	Book book=books.get(m);
        	String userVisibleCoverPath = PathUtil.getCoverPath(book);
            File localFile = new File(userVisibleCoverPath);
            String bookURL = BookUrlUtil.resolve(book.getBookURL());
            // A book is selected when its cover file is missing or empty, or when its resolved URL
            // is null or at most 10 characters after trimming; ids are joined with ":::", for
            // example "a1:::b2".
            if(!localFile.exists()||localFile.length()<=0||bookURL==null||bookURL.trim().length()<=10){
                if(bots.length()>0){
                	bots.append(":::");
                }
                bots.append(book.getBookID());
            }
        }
        if(bots.length()==0){
        	return;
        }
        if(!NetworkUtil.isWifi(this)){	//非wifi不自动加载封面
        	return;
        }
        try {
			// One request for all selected ids; a failure or an empty reply ends the pass without
			// starting any cover task.
			books=bookApi.getBooksByIds(bots.toString());
		} catch (Exception e) {
			e.printStackTrace();
			books=null;
		}
        if(books==null||books.size()==0){
        	return;
        }
        
        for(Book book:books){
        	// One task per returned book; each task checks its cover and URL again on its own.
        	BookCoverTask coverTask=new BookCoverTask(book);
        	COVER_EXECUTOR.execute(coverTask);
        }
    }

    private static class BookCoverTask implements Runnable{

        Book book=null;

        private BookCoverTask(Book book) {
            this.book = book;
        }

        @Override
        public void run() {
            Response response=null;
            String userVisibleCoverPath = PathUtil.getCoverPath(book);
            File localFile = new File(userVisibleCoverPath);
            // Downloads when the file is missing or shorter than 10 bytes, which is a stricter
            // test than the empty-file test used when selecting books.
            if(!localFile.exists()||localFile.length()<10){
                //开始下载封面
                try {
                    response= (Response) OKHttpUtil.execute(OKHttpUtil.buildRequest(book.getGenericBookCoverURL(),HttpUtil.Method.GET,null,null),null);
                    if(response!=null&&response.isSuccessful()){
                        InputStream inputStream=response.body().byteStream();
                        // Writes to a temporary file first and renames it only when it is
                        // non-empty, so a failed or partial download never replaces the cover
                        // path.
                        String tmpPath=userVisibleCoverPath+"_tmp_abc101";
                        IOUtil.saveFileForInputStream(tmpPath,inputStream);
                        File tmpFile=new File(tmpPath);
                        if(tmpFile.exists()&&tmpFile.length()>0){
                            tmpFile.renameTo(new File(userVisibleCoverPath));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(response!=null){
                        // Closed in finally so the connection is released on both success and
                        // failure.
                        response.close();
                    }
                }
            }
            String bookURL = BookUrlUtil.resolve(book.getBookURL());
            // Fetches book info only when the resolved URL is null or blank, whereas a URL of 1 to
            // 10 characters got the book selected but is not refetched here.
            if(bookURL==null||bookURL.trim().length()==0){
                try {
                    BookDownloadRoboTask.fetchBookInfo(book);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	private static String imsi = null;

	public static String getImsi() {
		// Queried only while the cache is null; a failure stores "", which is not null, so the
		// lookup is never retried.
		if(imsi == null) {
			try {
				imsi = PhoneUtil.getSubscriberId(SupperApplication.getInstance());
			} catch(Exception e) {
				imsi = "";
			}
		}
		
		// Normalises a null or blank result to "", so the method never returns null.
		if(imsi == null || imsi.trim().length() == 0) imsi = "";
		return imsi;
	}

	private static String imei = null;

	public static String getImei() {
		if(imei == null) {
			try {
				imei = PhoneUtil.getIMEI(SupperApplication.getInstance());
			} catch(Exception e) {
				imei = "";
			}
		}
		
		// The validity check runs on every call, so an invalid cached value is replaced by "" and
		// stays that way.
		if(!IdUtil.isValidImei(imei)) imei = "";
		return imei;
	}

	private static void collectAppPackages(Context context) {
		// Flag 0 asks for basic package info only, which is enough for the package names read
		// below.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		if(appPackageNames == null) {
            appPackageNames = new ArrayList<>();
        }
        appPackageNames.clear();
		// Keeps packages whose name starts with the same prefix as this app's package, compared
		// case-insensitively. Each call refills the list created on the first call.
		for(PackageInfo pkgInfo : packages) {
            String packageName = pkgInfo.packageName;
            // The length check comes first so that substring cannot throw on names shorter than
            // the prefix; "com.pelverix.reader" is kept, and "com.pel" is skipped before the
            // comparison.
            if(packageName.length() >= "com.pelverix".length() && packageName.substring(0, "com.pelverix".length()).equalsIgnoreCase("com.pelverix")) {
                appPackageNames.add(pkgInfo.packageName);
            }
		}
	}

	/**
	 * Null until doCreate fills it; getAppPackageCount reports 0 until then.
	 */
	private static List<String> appPackageNames = null;
	
	public static int getAppPackageCount() {
		int count = appPackageNames == null ? 0 : appPackageNames.size();
		return count;
	}

	private static void runStartupTasks(Context context) {
		// Each startup task turns its progress display off because the service has no screen; the
		// execute calls are made in this order, with the user load between the device task and the
		// sync task.
		new StartupDeviceTask(context) {
			@Override
			protected boolean isShowProgress() {
				return false;
			}
		}.execute();
		loadUser(context);
		new StartupSyncTask(context) {
			@Override
			protected boolean isShowProgress() {
				return false;
			}
		}.execute();
		// The migration task is started only when the app version code is below 511.
		if (getAppVersionCode(context) < 511) {
			new LegacyMigrationTask(context) {
				@Override
				protected boolean isShowProgress() {
					return false;
				}
			}.execute();
		}
	}

	private static void loadUser(Context context) {
		new LoadUserTask(context, true) {
			@Override
			protected void onSuccess(User user) throws Exception {
				// The superclass handling runs first, before the user is inspected.
				super.onSuccess(user);
				if (user != null) {
					if (getUserFrom() == UserFrom.Server) {
					}
					if (!user.isTempUser()) {
					}
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				if (!(e instanceof UserNeverLoginedException)) {
				}
			}
		}.execute();
	}

	private static volatile String macAddress = null;
	
	public static String getMacAddress() {
		// Loads only while the cache is null; loadMacAddress always assigns a value, so after the
		// first call this never reloads.
		if(macAddress == null) {
			loadMacAddress();
		}
		
		return macAddress;
	}

    public static void loadMacAddress() {
        String mac = UserUtil.getSavedMacAddress();
        // A valid saved MAC is preferred over reading the Wi-Fi hardware again.
        if(IdUtil.isValidMac(mac)) { // 读取配置
            macAddress = mac;
        } else {
            // Without an application instance the hardware read is skipped, and the saved invalid
            // value then leads to "".
            if (SupperApplication.getInstance() != null)
                mac = NetworkUtil.getLocalMacAddressFromWifi(SupperApplication.getInstance());

            if(IdUtil.isValidMac(mac)) {
                macAddress = mac;
                // Only a valid MAC is persisted, so a later start reuses it from storage.
                UserUtil.saveMacAddress(mac);
            } else {
                macAddress = "";
            }
        }
    }

    public static int getStoredUsageCount() {
        int usageCount = UserUtil.getUsageCount();
        return usageCount;
    }

    private static volatile String language = null;
    public static String getLanguage() {
    	// Cached once non-empty; an empty result is retried on the next call.
    	if(StringUtil.isEmpty(language)){
    		Locale locale = Locale.getDefault();
    		if(locale != null){
    			language = locale.getLanguage();
    		}
    	}
    	return language;
    }
    
    private static volatile String platform = null;
    
    public static String getPlatform() {
    	if(StringUtil.isEmpty(platform)) {
    		boolean isPad = false;
    		try {
    			// A failed tablet check falls back to false, so the platform becomes "Android" and
    			// is cached.
    			isPad = ScreenUtil.isTablet(SupperApplication.getInstance());
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    		platform = isPad ? "AndroidPad" : "Android";
    	}
    	
    	return platform;
    }

	// 获取栈顶包名
	public static String getTopPackageName(Context context) {
		try {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Since Android 5.0, getRunningTasks returns only the caller's own tasks, so the top
			// package is this app's own unless the platform allows more.
			List<ActivityManager.RunningTaskInfo> cpnn = activityManager
					.getRunningTasks(1);
			if (cpnn != null && cpnn.size() > 0)
				return cpnn.get(0).topActivity.getPackageName();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// Returned when no task is listed or the platform denies the call with a
		// SecurityException.
		return "";
	}

	/**
	 * Shared by every UpdateDeviceTimerTask run.
	 */
	private static final Object SYNC_LOCK = new Object();

	/**
	 * Filled by loadAppMetaData in onCreate; until then, or after a failed load, the getters below
	 * use their built-in defaults.
	 */
	private static Bundle appMetaData = new Bundle();

	public static String getAppName(Context context) {
		if (appMetaData.containsKey("app_name")) {
            return appMetaData.getString("app_name");
        }

		return  "书香";
	}

	public static int getAppIcon(Context context) {
		if (appMetaData.containsKey("app_icon")) {
            return appMetaData.getInt("app_icon");
        }

		return R.drawable.app_icon_shuxiang;
	}

	private static void loadAppMetaData(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			int appName = packageInfo.applicationInfo.labelRes;
			int appIcon = packageInfo.applicationInfo.icon;

			// The icon is stored before the label lookup, so if that lookup throws, the icon is
			// still kept and getAppName falls back to its default.
			appMetaData.putInt("app_icon", appIcon);

			String applicationName = context.getResources().getString(appName);
			appMetaData.putString("app_name", applicationName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
