/*
 * Shows one image page full-screen and lets the reader scroll it, move to neighbouring images or
 * chapters, and record the reading in history. onCreate copies the launch extras into fields
 * (source kind, paths, chapter index, site and book ids), falls back to the history database for
 * chapter data, then either decodes the image and starts a background load thread or posts to
 * displayHandler. Touch and key handlers toggle the control bar and the top and bottom panels, and
 * settingsChanged gates input. onResume binds ConnService and onPause unbinds it, so those two
 * calls must stay paired. onPause also writes a FavoriteRecord through HistoryDao for most
 * sources, and the static helpers that take a VipImage let the listener and thread classes act on
 * the activity's fields.
 */
package com.tormelin.bookread.vipimage;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.ContentType;
import com.tormelin.R;
import com.tormelin.ReaderActivity;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.ndb.util.NdbHelper;
import com.tormelin.bookread.ndz.NdzHelper;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.BookshelfHelper;
import com.tormelin.browser.util.FileComparator;
import com.tormelin.changdulib.util.BitmapPool;
import com.tormelin.changdulib.util.ErrorLogger;
import com.tormelin.changdulib.util.storage.StoragePaths;
import com.tormelin.common.StringUtils;
import com.tormelin.content.model.ChapterResult;
import com.tormelin.db.DbManager;
import com.tormelin.db.HistoryDao;
import com.tormelin.favorite.model.FavoriteRecord;
import com.tormelin.util.DensityUtil;
import com.tormelin.util.skin.SkinAware;
import com.tormelin.util.skin.SkinManager;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.ChapterManager;
import com.tormelin.zone.novelzone.ROChapterActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class VipImage extends ReaderActivity {
	
	/**
	 * Static, so it is shared by every instance; here it is only written to the log in
	 * onActivityResult.
	 */
	public static String lastActivityResult;
	public static int resultPosition;
	public static int resultOffset;
	public static int resultIndex;
	public static String resultPath;
	public static int instanceCount = 0;
	/** Background: an asset image, or when none the colour lastSyncFlag. */
	public static String defaultSource;
	public static int lastSyncFlag = 0xFFFFFFFF;
	Resources resources;
	int screenWidth, screenHeight;
	Bitmap pageBitmap = null;
	/**
	 * Three slots filled by allocatePageBitmaps with screen-sized bitmaps taken from BitmapPool;
	 * only slots that are still null get filled.
	 */
	Bitmap bitmapPool[] = new Bitmap[3];
	ArrayList<ArrayList<Rect>> pageRects = null;
	RelativeLayout controlBar = null;
	Animation showAnim = null;
	Animation hideAnim = null;
	ImageView imageView;
	/**
	 * When true, the next onPause skips recycling pageBitmap and releasing imageView; onPause then
	 * resets it to false, so it covers one pause only.
	 */
	boolean keepBitmap = false;
	
	/**
	 * Set by a drag of more than 3 px; the following up event clears it instead of treating the
	 * touch as a tap.
	 */
	private boolean scrolling = false;
	/**
	 * Starts true. While it is true, onKeyDown and onTouchEvent return false so the system handles
	 * the event; onActivityResult sets it true again after a theme or font change.
	 */
	public boolean settingsChanged = true;
	String filePath = null;
	String compressFilePath ;
	boolean menuPending = false;
	File nextFile = null;
	File prevFile = null;
	/**
	 * Set when the back key finishes the activity; together with keepBitmap being false it makes
	 * onPause free the bitmap and view.
	 */
	boolean exiting = false;
	/**
	 * Launch "from" extra; a null value becomes "" in onCreate. Values tested in this class
	 * include NDZ, directory, zip, chapteractivity, TextViewer, online, RARBrowser, history and
	 * compressFile.
	 */
	String source = null;
	ArrayList<String> chaptersList = null;
	String chapterName = null;
	String ndzPath = null;
	ArrayList<String> fileList = null;
	private boolean fromHistory = false;
	/**
	 * Position in filePathList; onPause counts the last position of a zip or rar archive as
	 * finished.
	 */
	int filePosition = -1;
	ArrayList<String> compressEntryIds = null;
	ArrayList<String> filePathList = null;
	ArrayList<String> fileNameList = null;
	protected String bookId;
	protected String siteId;
	RemoteBookService remoteService = null;
	private boolean zipSource = false;
	protected Bundle extras = null;
	ChapterManager chapterManager = null;
	protected int chapterIndex = 0;
	/**
	 * Chapter shown before the latest prev or next step; this, not chapterIndex, is what onPause
	 * saves into the history record.
	 */
	protected int lastChapterIndex = 0;
	/**
	 * A value of 1 selects the online chapter path in fetchChapter and triggers the extra
	 * HistoryDao removals in onPause.
	 */
	protected int siteFlag = 0;
	protected ArrayList<String> chapterTitles = null;
	protected String chapterUrl = null;
	int scaleStep = 0;
	/**
	 * Read from the extra key spelled "rotateSetp", so the sender must use that same spelling.
	 */
	int rotateStep = 0;
	
	View topPanel = null;
	View bottomPanel = null;
	/**
	 * True while the top or bottom panel is open; the next tap or menu key then only closes the
	 * panels.
	 */
	boolean panelShown = false;
	/**
	 * Compared with settingContent in onActivityResult to detect a theme or font change; both
	 * start at 0.
	 */
	int lastTheme = 0;
	int lastFont = 0;	
	ActivityCallback activityCallback = new PageCallback(this);
	ServiceConnection serviceConnection = new ServiceConnector(this);
	private float lastTouchY;
	
	/**
	 * Passed to listFiles in findNeighborFiles to choose which sibling files count as browsable
	 * images.
	 */
	public FileFilter imageFilter = new ImageFileFilter(this);
	
	Handler loadHandler = new LoadHandler(this);
	
	Handler displayHandler = new DisplayHandler(this);
	
	Handler messageHandler = new MessageHandler(this);
	
	
	View.OnTouchListener touchListener = new TouchListener(this);
	
	public Handler progressHandler = new ProgressHandler(this);
	
	Handler hintHandler = new HintHandler(this);
	
	View.OnClickListener menuClickListener = new MenuClickListener(this);
	
	View.OnClickListener toolbarClickListener = new ToolbarClickListener(this);
	
	/**
	 * Sets keepBitmap so the next onPause leaves pageBitmap and imageView in place even when
	 * exiting is set.
	 */
	static void setKeepBitmap(VipImage image, boolean keep) {
		image.keepBitmap = true;
	}

	/**
	 * Sets exiting, which lets onPause recycle pageBitmap and drop imageView unless keepBitmap is
	 * also set.
	 */
	static void setExiting(VipImage image, boolean value) {
		image.exiting = true;
	}

	@Override
	public ContentType getActivityType() {
		return ContentType.vip_image;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Screen size is read first because the ImageView constructor, the bounds test below,
		// allocatePageBitmaps and the tap zones in onTouchEvent all depend on it.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		System.gc();

		// Window features must be requested before setContentView, which is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		resources = getResources();
		extras = getIntent().getExtras();
		filePath = getIntent().getStringExtra("absolutePath");
		compressFilePath = getIntent().getStringExtra("compressFileAbsolutePath");
		source = getIntent().getStringExtra("from");
		fromHistory = getIntent().getBooleanExtra("isFromHistory", false);
		// List extras used when browsing entries of a compressed file; filePosition indexes
		// filePathList.
		compressEntryIds = extras.getStringArrayList("compressEntryIdList");
		filePathList = extras.getStringArrayList("filePathList");
		fileNameList = extras.getStringArrayList("fileList");
		chapterUrl = extras.getString("chapterURL");
		filePosition = extras.getInt("filePosition");
		scaleStep = extras.getInt("scaleStep",0);
		rotateStep = extras.getInt("rotateSetp",0);
		// Only NDZ loads the chapter list and archive path, directory loads the sibling file list,
		// and zip just sets zipSource; a missing source becomes "" so the later equals calls have
		// a string.
		if (source != null) {
			if (source.equals("NDZ")) {
				chaptersList = getIntent().getStringArrayListExtra(
						"chaptersList");
				chapterName = getIntent().getStringExtra("chapterName");
				ndzPath = getIntent().getStringExtra("ndzpath");
			} else if (source.equals("directory")) {
				fileList = getIntent().getStringArrayListExtra("fileList");
			}else if(source.equals("zip")){
				zipSource = true;
			}
		} else {
			source = "";
		}

		// Chapter, site and book ids come from the extras for read-only or chapter-activity
		// launches. Otherwise, except for TextViewer, they come from the first history row for
		// filePath, columns 9 to 12, and stay at their defaults when no row matches.
		if (extras.getBoolean("ro", false) || (source != null && source.equals("chapteractivity"))) {
			chapterIndex = extras.getInt("chapterIndex");
			siteId = extras.getString("siteID");
			bookId = extras.getString("bookID");
			siteFlag = extras.getInt("siteFlag");
		}else if(source == null || !source.equals("TextViewer")){
			DbManager.open();
			Cursor cursor = HistoryDao.findByPath(filePath);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					chapterIndex = cursor.getInt(9);
					siteId = cursor.getString(10);
					bookId = cursor.getString(11);
					siteFlag = cursor.getInt(12);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		// An online launch without a book id is treated as plain directory browsing of the
		// fileList extra.
		if (source != null && source.equals("online") && (bookId == null || bookId.equals(""))) {
			source = "directory";
			fileList = getIntent().getStringArrayListExtra("fileList");
		}
		// For RARBrowser and history launches the extra chapterIndex wins, even over a value just
		// read from the database.
		if (source != null && (source.equals("RARBrowser") || source.equals("history"))) {
			chapterIndex = extras.getInt("chapterIndex");
		}
		// Starting equal means onPause saves the opening chapter when no chapter step happens.
		lastChapterIndex = chapterIndex;
		imageView = new ImageView(this, screenHeight);
		imageView.setHintHandler(hintHandler);
		setContentView(R.layout.image_view);
		SharedPreferences spf = getSharedPreferences("theme",
				Context.MODE_PRIVATE);
		String theme = spf.getString("theme", "null");
		ErrorLogger.log("theme = " + theme);
		
		//释放Bitmap池中的bitmap
		BitmapPool.getInstance().clear();
		BookshelfHelper.record(filePath);
		// Files that are not images skip decoding and go straight to displayHandler with message
		// 0.
		if (!DensityUtil.isImageFile(filePath)) {
			displayHandler.sendEmptyMessage(0);
		} else {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels. For
			// example, on a 720×1280 screen a 1200×1800 image exceeds both limits and is fully
			// decoded here, while a 600×800 image goes to displayHandler unless the source is NDZ.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opt);
			if (source.equals("NDZ")
					|| opt.outWidth > screenWidth
					|| opt.outHeight > screenHeight) {
				// A sample size of 1 keeps full resolution, so the decoded bitmap is as large as
				// the file.
				opt.inSampleSize = 1;
				opt.inJustDecodeBounds = false;
				pageBitmap = BitmapFactory.decodeFile(filePath, opt);
				// decodeFile returns null when decoding fails; the activity finishes, shows the
				// out-of-memory string and stops before any loading starts.
				if (pageBitmap == null) {
					finish();
					Toast.makeText(this, getResources().getString(R.string.oom), Toast.LENGTH_SHORT).show();
					ErrorLogger.log("path = " + filePath);
					return;
				}
				// Tests the alpha byte of the top-left pixel. For example, 0x00FFFFFF & 0xff000000
				// is 0, so the image is marked transparent, while 0xFF000000 keeps it opaque.
				if ((pageBitmap.getPixel(0, 0) & 0xff000000) == 0) {
					imageView.setImageIsTransparent(true);
				} else {
					imageView.setImageIsTransparent(false);
				}
				startImageLoading();
			} else {
				displayHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Runs ImageLoadThread off the UI thread; both callers set pageBitmap and the transparency
	 * flag before calling it.
	 */
	private void startImageLoading() {
		new ImageLoadThread(this).start();
	}

	/**
	 * Fills each empty slot with a screen-sized bitmap. If obtaining one throws, the error is
	 * logged, several collections are requested and the call is retried once; a second failure
	 * propagates to the caller.
	 */
	static void allocatePageBitmaps(VipImage image) {
		System.gc();
		for (int i = 0; i < 3; i++) {
			if (image.bitmapPool[i] == null) {
				try {
					image.bitmapPool[i] = BitmapPool.getInstance().obtain(image.screenWidth, image.screenHeight);
				} catch (Exception e) {
					ErrorLogger.logError(e);
					System.gc();
					System.gc();
					System.gc();
					System.gc();
					System.gc();
					image.bitmapPool[i] = BitmapPool.getInstance().obtain(image.screenWidth, image.screenHeight);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		imageView.resetBackground();
		imageView.invalidate();
		// Binding on every resume matches the unbindService call at the end of onPause.
		bindService(new Intent(this, ConnService.class), serviceConnection,
				BIND_AUTO_CREATE);
	}
	
	@Override
	public void onSkinChanged(boolean bInit) {
		// The skin is applied to controlBar before the superclass handles the change.
		SkinManager.getInstance().apply(SkinAware.class, controlBar, false);
		super.onSkinChanged(bInit);	
	}

	/**
	 * The chapter name is the text after the last '/'. Entry type 1 opens the text viewer on the
	 * NDZ archive; any other type opens a new image page on /temp/<name>, with ".zip" replaced by
	 * ".gif", so "c3.zip" opens "c3.gif".
	 */
	static void openNdzChapter(VipImage image, File file) {
		image.chapterName = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1);
		int entryType = NdzHelper.getEntryType(image.ndzPath, image.chapterName);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (entryType == 1) {
			intent = new Intent(image, TextViewerActivity.class);
			bundle.putString("absolutePath", image.ndzPath);
		} else {
			intent = new Intent(image, VipImage.class);
			String path = StoragePaths.toAbsolutePath("/temp/" + image.chapterName);
			bundle.putString("absolutePath", path.endsWith(".zip") ? path.replace(".zip", ".gif") : path);
			bundle.putString("ndzpath", image.ndzPath);
			bundle.putString("from", "NDZ");
		}
		// The chapter list is copied from this activity's extras, so the next page can find its
		// own neighbours.
		bundle.putStringArrayList("chaptersList", image.extras.getStringArrayList("chaptersList"));
		bundle.putString("chapterName", image.chapterName);
		bundle.putLong("location", 0L);
		bundle.putInt("sectOffset", 0);
		intent.putExtras(bundle);
		image.startActivity(intent);
	}

	/**
	 * Wires the control-bar buttons and loads hideAnim and showAnim, so it must run before
	 * showControls or hideControls. Chapter-activity launches relabel the prev and next buttons.
	 */
	static void initControls(VipImage image) {
		TextView returnView = (TextView) image.findViewById(2131165535);
		TextView listView = (TextView) image.findViewById(2131165528);
		TextView prevView = (TextView) image.findViewById(2131165531);
		TextView nextView = (TextView) image.findViewById(2131165527);
		if (image.source != null && image.source.equals("chapteractivity")) {
			prevView.setText(image.resources.getString(2131362365));
			nextView.setText(image.resources.getString(2131362366));
		}
		returnView.setOnClickListener(new ReturnClickListener(image));
		listView.setOnClickListener(new ChapterListClickListener(image));
		prevView.setOnClickListener(new PrevClickListener(image));
		nextView.setOnClickListener(new NextClickListener(image));
		image.findViewById(2131165534).setOnClickListener(new SettingClickListener(image));
		image.findViewById(2131165530).setOnClickListener(new RotateClickListener(image));
		image.findViewById(2131165537).setOnClickListener(new ZoomClickListener(image));
		image.findViewById(2131166675).setOnClickListener(new MoreClickListener(image));
		image.hideAnim = AnimationUtils.loadAnimation(image, 2130968590);
		image.showAnim = AnimationUtils.loadAnimation(image, 2130968625);
		SkinManager.getInstance().apply(SkinAware.class, image.controlBar, false);
	}

	/**
	 * NDZ neighbours come from positions in chaptersList. For example, in [a,b,c] with chapterName
	 * b, index 1 gives prev a and next c; with c, index 2 is greater than size-2, so next is null.
	 */
	static void findNeighborFiles(VipImage image) {
		int i = 0;
		if (image.source.equals("NDZ")) {
			int index = image.chaptersList.indexOf(image.chapterName);
			if (index <= 0) {
				image.prevFile = null;
			} else {
				image.prevFile = new File(StoragePaths.toStoragePath("/temp/" + image.chaptersList.get(index - 1)));
			}
			if (index > image.chaptersList.size() - 2) {
				image.nextFile = null;
			} else {
				image.nextFile = new File(StoragePaths.toStoragePath("/temp/" + image.chaptersList.get(++index)));
			}
		} else {
			if (image.source.equals("directory")) {
				// Directory mode rebuilds fileList from the sorted image siblings on every call.
				// With zero or one file both neighbours are null; otherwise the match for filePath
				// decides them, so in [p1,p2,p3] with filePath p1, next is p2 and prev is null.
				File[] files = new File(image.filePath).getParentFile().listFiles(image.imageFilter);
				Arrays.sort(files, new FileComparator());
				image.fileList = new ArrayList<>();
				for (int j = 0; j < files.length; j++) {
					ErrorLogger.log("AbsolutePath = " + files[j].getAbsolutePath());
					image.fileList.add(files[j].getAbsolutePath());
				}
				if (image.fileList.size() <= 1) {
					image.nextFile = null;
					image.prevFile = null;
					return;
				}
				for (; i < image.fileList.size(); i++) {
					if (image.fileList.get(i).equals(image.filePath)) {
						if (i == image.fileList.size() - 1) {
							image.nextFile = null;
						} else {
							image.nextFile = new File(image.fileList.get(i + 1));
						}
						if (i == 0) {
							image.prevFile = null;
						} else {
							image.prevFile = new File(image.fileList.get(i - 1));
						}
					}
				}
				return;
			}
			// Other sources only build fileList when it is missing and leave prevFile and nextFile
			// unchanged.
			if (image.fileList == null) {
				File[] files = new File(image.filePath).getParentFile().listFiles(image.imageFilter);
				Arrays.sort(files, new FileComparator());
				image.fileList = new ArrayList<>();
				for (; i < files.length; i++) {
					image.fileList.add(files[i].getAbsolutePath());
				}
			}
		}
	}
	
	public final void reloadImages() {
	    // The reload runs on its own thread so the UI thread is not blocked.
	    new ReloadThread(this).start();
	}
	
	final void showControls() {
		menuPending = false;
		// Fullscreen is cleared so the status bar shows while the control bar is up; hideControls
		// restores it.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		controlBar.setVisibility(View.VISIBLE);
		controlBar.requestFocus();
		// The end listener is attached before the animation starts so that it receives the end
		// event.
		showAnim.setAnimationListener(new AnimationEndListener(this));
		controlBar.startAnimation(showAnim);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// RemoteException from the bound service is ignored, so a failed refresh does not stop
			// the result handling.
			remoteService.refresh();
		} catch (RemoteException e) {
		}
		imageView.resetBackground();
		imageView.invalidate();
		// Only a theme or font change rebuilds the view, clears the bitmap pool and restarts
		// loading from the existing pageBitmap, which must still be non-null here.
		if (lastTheme != settingContent.getTheme()
				|| lastFont != settingContent.getFont()) {
			settingsChanged = true;
			lastTheme = settingContent.getTheme();
			lastFont = settingContent.getFont();
			imageView = new ImageView(this, screenHeight);
			imageView.setHintHandler(hintHandler);
			setContentView(R.layout.image_view);
			BitmapPool.getInstance().clear();

			if ((pageBitmap.getPixel(0, 0) & 0xff000000) == 0) {
				imageView.setImageIsTransparent(true);
			} else {
				imageView.setImageIsTransparent(false);
			}
			startImageLoading();
		}
		ErrorLogger.log("result" + lastActivityResult);
	}

	final void hideControls() {
		// Acts only when the bar is visible, so repeated calls do not replay the hide animation.
		if (controlBar.getVisibility() == View.VISIBLE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			controlBar.setVisibility(View.INVISIBLE);
			controlBar.startAnimation(hideAnim);
		}
	}

	static void updateRemoteService(VipImage image, String first, String second) {
		try {
			// RemoteException is swallowed; the update is best effort.
			image.remoteService.update(first, second);
		} catch (RemoteException e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press cancels a pending menu request before the key is handled.
		menuPending = false;
		if (settingsChanged) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// With a panel open and no scroll in progress, the menu key only closes the panels and
			// leaves the control bar as it is.
			if (!scrolling && panelShown) {
				hideBottomPanel();
				hideTopPanel();
				return true;
			}
			if (controlBar.getVisibility() == View.INVISIBLE) {
				showControls();
			} else {
				hideControls();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (controlBar.getVisibility() == View.VISIBLE) {
				hideControls();
				return true;
			} else {
				// Setting exiting after finish lets the coming onPause release the bitmap; keys
				// other than menu and back are consumed without action.
				finish();
				exiting = true;
				return true;
			}
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Closing an open panel takes priority over everything, including the settingsChanged gate
		// below.
		if (!scrolling && panelShown) {
			hideTopPanel();
			hideBottomPanel();
			return true;
		}
		if (settingsChanged) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (panelShown && scrolling) {
				return false;
			}
			// dy is the previous y minus the current y, so dragging the finger upward gives a
			// positive value; it is passed to the view as a scroll step.
			int dy = (int) (lastTouchY - event.getY());
			if (Math.abs(dy) > 3) {
				scrolling = true;
			}
			if (imageView != null) {
				imageView.scroll(dy);
			}
			lastTouchY = event.getY();
		} else {
			// A release that ends a drag only clears scrolling. A tap is split into thirds of the
			// height: with a 1200 px screen, y up to 400 scrolls by -1200, y from 800 on scrolls
			// by +1200, and y in between toggles the control bar.
			if (scrolling) {
				scrolling = false;
			} else {
				int y = (int) event.getY();
				if (y > screenHeight / 3 && y < screenHeight * 2 / 3) {
					if (controlBar.getVisibility() == View.INVISIBLE) {
						showControls();
					} else {
						hideControls();
					}
				} else if (y <= screenHeight / 3) {
					imageView.scroll(-screenHeight);
				} else if (y >= screenHeight * 2 / 3) {
					imageView.scroll(screenHeight);
				}
			}
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		menuPending = false;
		// The bitmap and view are released only when leaving for good and not asked to keep them;
		// keepBitmap is then reset whichever way this goes.
		if (!keepBitmap && exiting) {
			if (pageBitmap != null)
				pageBitmap.recycle();
			pageBitmap = null;
			imageView.release();
			imageView.clearDrawable();
			imageView = null;

			System.gc();
		}
		keepBitmap = false;

		// History is skipped for compressFile, RARBrowser and TextViewer launches; a null source
		// still records, because the null test is joined by || ahead of the && chain.
		if (source == null || !source.equals("compressFile") && !source.equals("RARBrowser") && !source.equals("TextViewer")) {
			if (source != null && source.equals("NDZ")) {
				DbManager.open();
				try {
					// NDZ history is keyed by the archive path, so any old row for it is deleted
					// before the new one is saved.
					HistoryDao.delete(ndzPath);
					FavoriteRecord record = new FavoriteRecord();
					record.setFilePath(ndzPath);
					record.setChapterId(0);
					record.setTitle("");
					boolean finished = false;
					// A zip or rar archive counts as finished at its last file position; otherwise
					// an NDZ chapter counts as finished when it has no next file. Finished records
					// get progress 100, and all others get 0.
					if (compressFilePath != null
							&& (compressFilePath.endsWith(".zip") || compressFilePath
									.endsWith(".rar"))) {
						if (filePosition < filePathList.size() - 1) {
							finished =  false;
						} else {
							finished = true;
						}
					} else {
						if (source.equals("NDZ") && nextFile != null) {
							finished =  false;
						} else {
							finished = true;
						}
					}
					if (finished) {
						record.setProgress(100);
					} else
						record.setProgress(0);
					record.setTime(System.currentTimeMillis());
					
						record.setStatus(0);
					record.setChapterIndex(lastChapterIndex);
					record.setBookId(bookId);
					record.setSiteId(siteId);
					record.setSiteFlag(siteFlag);
					record.setName(chapterName);
					HistoryDao.save(record);
				} catch (Exception e) {
					ErrorLogger.logError(e);
				}
			} else {
				
				DbManager.open();
				try {
					String sourceIntegrity = getIntent().getExtras().getString("from");
					// Every branch deletes the row for filePath, and online or read-only launches
					// that have a book id also remove the book's rows.
					if(isOnlineOrReadOnly() || (sourceIntegrity != null && sourceIntegrity.equals("chapteractivity"))){
						if(bookId != null && !bookId.equals("")){
							HistoryDao.delete(filePath);
							if(siteFlag == 0)
								HistoryDao.removeBook(bookId);
							else
								HistoryDao.removeBook(bookId);
						}else{
							HistoryDao.delete(filePath);
						}
					}else{
						HistoryDao.delete(filePath);
					}
					if(siteFlag == 1)
						HistoryDao.removeFile(filePath);
					// Non-NDZ records always store progress 100, chapter id -1 and flag 1.
					FavoriteRecord record = new FavoriteRecord();
					record.setFilePath(filePath);
					record.setChapterId(-1);
					record.setTitle("");
					record.setProgress(100);
					record.setTime(System.currentTimeMillis());
					
						record.setStatus(0);
					record.setChapterIndex(lastChapterIndex);
					record.setBookId(bookId);
					record.setSiteId(siteId);
					record.setSiteFlag(siteFlag);
					
					String primeval_url = getIntent().getStringExtra("key_primeval_url");
					if(primeval_url == null || primeval_url.equals(""))
						primeval_url = "";
					else{
						// A value shaped like method(param) is rebuilt with trimmed parts as
						// method('processed param'). For example, "open( abc )" becomes "open('"
						// plus the processed "abc" plus "')". If there is no '(' or it is the
						// first character, the whole string is processed; if ')' is missing or
						// comes before '(', the value is kept unchanged.
						int idx = primeval_url.indexOf('(');
						if(idx > 0){
							int idx2 = primeval_url.lastIndexOf(')');
							if(idx2 > idx){
								String method = primeval_url.substring(0, idx);
								method = method.trim();
								String param = primeval_url.substring(idx+1, idx2);
								param = param.trim();
								
								param = StringUtils.process(param);
								primeval_url = method + "('" + param + "')";
							}
						}else{
							primeval_url = StringUtils.process(primeval_url);
						}
					}
					record.setPrimevalUrl(primeval_url);
					
					// The first matching ndaction marker sets the type from 0 to 3; an empty URL
					// or no marker leaves -1.
					int site_type = -1;
					if(primeval_url == null || primeval_url.equals("")){
						site_type = -1;
					}else if(primeval_url.contains("ndaction:readonline")){
						site_type = 0;
					}else if(primeval_url.contains("ndaction:readcomic")){
						site_type = 1;
					}else if(primeval_url.contains("ndaction:readbook")){
						site_type = 2;
					}else if(primeval_url.contains("ndaction:readmag")){
						site_type = 3;
					}
					record.setSiteType(site_type);
					
					record.setFlag(1);
					// The stored name is the part of filePath after the last '/'.
					String name = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
					record.setName(name);
					HistoryDao.save(record);
					if(sourceIntegrity != null && sourceIntegrity.equals("online") || getIntent().getExtras().getBoolean("ro", false)){
						if(siteFlag == 1){
							HistoryDao.removeFavorite(record);
						}
					}
					
				} catch (Exception e) {
					// Only the message is logged, so a failure here loses the stack trace and
					// skips just the history write.
					ErrorLogger.logError(e.getMessage());
				}
			}
		}
		// Unbinding runs on every pause, matching the bind in onResume.
		unbindService(serviceConnection);
	}

	final boolean isOnlineOrReadOnly(){
		// Reads "from" from the intent rather than the source field, because onCreate may have
		// turned null into "" or online into directory.
		String sourceIntegrity = getIntent().getExtras().getString("from");
		return (sourceIntegrity != null && sourceIntegrity.equals("online")) || extras.getBoolean("ro", false);
	}

	static void goToPrevChapter(VipImage image) {
		image.showPrevChapter(true);
	}

	static void goToPrevChapterWithoutFlag(VipImage image, boolean value) {
		image.showPrevChapter(false);
	}

	final void showPrevChapter(final boolean fromStart) {
		// lastChapterIndex is set before the decrement, so it holds the chapter being left; at
		// index 0 the step is undone and a toast is shown instead.
		lastChapterIndex = chapterIndex;
		chapterIndex--;

		if (chapterIndex < 0) {
			chapterIndex++;
			Toast.makeText(this, getString(R.string.bookread_nollast),
					Toast.LENGTH_SHORT).show();
			return;
		}
		showWaiting(0);
		// The wait indicator is shown before the thread starts, and fromStart is handed to the
		// thread.
		new PrevChapterThread(this, fromStart).start();
	}

	static void goToNextChapter(VipImage image) {
		image.showNextChapter(true);
	}

	static void goToNextChapterWithoutFlag(VipImage image, boolean value) {
		image.showNextChapter(false);
	}

	final void showNextChapter(final boolean fromStart) {
		lastChapterIndex = chapterIndex;
		// Unlike the previous step, there is no upper bound check here; the thread receives the
		// new index as it is.
		chapterIndex++;
		showWaiting(0);
		new NextChapterThread(this, fromStart).start();
	}

	static void runNdbAction(VipImage image, int value) {
		// NdbHelper.execute runs with a callback that carries this activity and the given value.
		NdbHelper.execute(image, new NdbActionCallback(image, value));
	}

	final void loadChapterInfo(){
		// The shared ChapterManager is reused only when it exists and belongs to bookId. Otherwise
		// one is built from the "info" file in the image's directory and loaded at chapterIndex.
		chapterManager = ChapterManager.getInstance();
		if(chapterManager == null){
			File dir = new File(filePath.substring(0, filePath.lastIndexOf('/')+1));
			File file = new File(dir, "info");
			Book book = Book.load(file);
			chapterManager = ChapterManager.create(bookId, book.getAuthor(), siteId, book.getSource());
			chapterManager.load(chapterIndex);
			System.gc();
		}
		if(!chapterManager.getBookId().equals(bookId)){
			File dir = new File(filePath.substring(0, filePath.lastIndexOf('/')+1));
			File file = new File(dir, "info");
			Book book = Book.load(file);
			chapterManager = ChapterManager.create(bookId, book.getAuthor(), siteId, book.getSource());
			chapterManager.load(chapterIndex);
			System.gc();
		}
	}

	/**
	 * Only online or read-only launches with siteFlag 1 fetch anything; other launches get null
	 * and at most an empty chapterTitles list.
	 */
	static ChapterResult fetchChapter(VipImage image, int direction, boolean first, boolean second) {
		int i = 0;
		ChapterResult result = null;
		if (image.chapterTitles == null) {
			image.chapterTitles = new ArrayList<>();
		}
		if (image.isOnlineOrReadOnly() && image.siteFlag == 1) {
			image.loadChapterInfo();
			// Always loads the current chapter
			switch (0) {
				case -2: {
					ChapterManager manager = image.chapterManager;
					int index = image.chapterIndex + 1;
					int flag = image.siteFlag;
					String from = image.source;
					result = manager.getChapter(image, index, false, true, second, false, true, false, image.readerHandler);
					break;
				}
				case -1: {
					ChapterManager manager = image.chapterManager;
					int index = image.chapterIndex - 1;
					int flag = image.siteFlag;
					String from = image.source;
					result = manager.getChapter(image, index, false, true, second, false, true, false, image.readerHandler);
					break;
				}
				case 0: {
					ChapterManager manager = image.chapterManager;
					int index = image.chapterIndex;
					int flag = image.siteFlag;
					String from = image.source;
					result = manager.getChapter(image, index, false, true, second, false, true, false, image.readerHandler);
					break;
				}
				default:
					break;
			}
			// chapterTitles is replaced only when the manager has a non-empty chapter array, so an
			// empty fetch keeps the old titles.
			if (image.chapterManager != null) {
				ChapterItem[] chapters = image.chapterManager.getChapters();
				if (chapters != null && chapters.length > 0) {
					image.chapterTitles.clear();
					int length = chapters.length;
					for (; i < length; i++) {
						ChapterItem chapter = chapters[i];
						image.chapterTitles.add(chapter.getName());
					}
					return result;
				}
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// The page bitmap is recycled on destroy; TextViewer launches clear the shared pool in
		// finish instead of here.
		if (pageBitmap != null) {
			pageBitmap.recycle();
		}
		pageBitmap = null;
		if(source == null || !source.equals("TextViewer"))
			BitmapPool.getInstance().clear();
		System.gc();
		
		super.onDestroy();
	}

	static void openChapterList(VipImage image) {
		Intent intent = new Intent(image, ROChapterActivity.class);
		// Makes sure chapterManager exists, because its chapters URL and book name are read below.
		if (image.chapterManager == null) {
			image.loadChapterInfo();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("chapterIndex", image.chapterIndex);
		bundle.putString("siteid", image.siteId);
		bundle.putString("bookid", image.bookId);
		bundle.putString("chaptersurl", image.chapterManager.getChaptersUrl());
		bundle.putString("bookname", image.chapterManager.getBookName());
		// The chapter list is always opened as site flag 1 from TextViewer, and this activity
		// finishes so the list replaces it.
		bundle.putInt("siteFlag", 1);
		bundle.putString("from", "TextViewer");
		bundle.putString("key_primeval_url", image.getIntent().getStringExtra("key_primeval_url"));
		intent.putExtras(bundle);
		image.startActivity(intent);
		image.finish();
	}

	static void showTopPanel(VipImage image) {
		try {
			// The control bar is hidden first, so the bar and the panel never show together.
			if (image.controlBar.getVisibility() == View.VISIBLE) {
				image.hideControls();
			}
			// Runs only when the panel is hidden. Fill-after keeps imageView at the end of its
			// move animation, and the two panel buttons get the shared listeners. Any exception is
			// logged and the panel stays as it was.
			if (image.topPanel.getVisibility() != View.VISIBLE) {
				image.panelShown = true;
				((TextView) image.topPanel.findViewById(2131165510)).setTextSize(20.0F);
				((TextView) image.topPanel.findViewById(2131165510)).setText(image.resources.getString(2131362365));
				image.topPanel.setVisibility(View.VISIBLE);
				Animation panelShowAnim = AnimationUtils.loadAnimation(image, 2130968631);
				Animation imageMoveAnim = AnimationUtils.loadAnimation(image, 2130968632);
				imageMoveAnim.setFillAfter(true);
				image.imageView.startAnimation(imageMoveAnim);
				image.topPanel.startAnimation(panelShowAnim);
				image.topPanel.findViewById(R.id.btn_gotoPrevImage).setOnClickListener(image.menuClickListener);
				image.topPanel.findViewById(R.id.btn_gotoNextImage).setOnClickListener(image.toolbarClickListener);
			}
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
	}

	final void hideTopPanel(){
		if (topPanel.getVisibility() != View.VISIBLE) {
			return;
		}
		// Clearing panelShown lets touches and the menu key act normally again; the button
		// listeners are removed so the hidden buttons do not react.
		panelShown = false;
		Animation topHideAnim = AnimationUtils.loadAnimation(this,
				R.anim.vertical_hide);
		Animation imageShowAnim = AnimationUtils.loadAnimation(this,
				R.anim.foo);
		imageShowAnim.setFillAfter(true);
		topPanel.setVisibility(View.GONE);
		topPanel.startAnimation(topHideAnim);
		imageView.startAnimation(imageShowAnim);
		findViewById(R.id.btn_gotoPrevImage).setOnClickListener(null);
		findViewById(R.id.btn_gotoNextImage).setOnClickListener(null);
	}

	static void showBottomPanel(VipImage image) {
		try {
			// Same flow as showTopPanel, but for the bottom panel; it also cancels any pending
			// menu request.
			image.menuPending = false;
			if (image.controlBar.getVisibility() == View.VISIBLE) {
				image.hideControls();
			}
			if (image.bottomPanel.getVisibility() != View.VISIBLE) {
				image.panelShown = true;
				((TextView) image.bottomPanel.findViewById(2131165504)).setTextSize(20.0F);
				((TextView) image.bottomPanel.findViewById(2131165504)).setText(image.resources.getString(2131362366));
				image.bottomPanel.setVisibility(View.VISIBLE);
				Animation panelShowAnim = AnimationUtils.loadAnimation(image, 2130968629);
				Animation imageMoveAnim = AnimationUtils.loadAnimation(image, 2130968630);
				imageMoveAnim.setFillAfter(true);
				image.imageView.startAnimation(imageMoveAnim);
				image.bottomPanel.startAnimation(panelShowAnim);
				image.bottomPanel.findViewById(R.id.btn_sizeToFit).setOnClickListener(image.menuClickListener);
				image.bottomPanel.findViewById(R.id.btn_sizeToOne).setOnClickListener(image.toolbarClickListener);
			}
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
	}

	final void hideBottomPanel() {
		if (bottomPanel.getVisibility() != View.VISIBLE) {
			return;
		}
		// Mirrors hideTopPanel for the bottom panel, with its own hide and image-restore
		// animations.
		panelShown = false;
		Animation hideAnim = AnimationUtils.loadAnimation(this,
				R.anim.vertical_hide1);
		Animation imageShowAnim = AnimationUtils.loadAnimation(this,
				R.anim.vertical_hide2);
		imageShowAnim.setFillAfter(true);
		bottomPanel.setVisibility(View.GONE);
		bottomPanel.startAnimation(hideAnim);
		imageView.startAnimation(imageShowAnim);

		bottomPanel.findViewById(R.id.btn_sizeToFit).setOnClickListener(null);
		bottomPanel.findViewById(R.id.btn_sizeToOne).setOnClickListener(null);
	}

	@Override
	public void finish() {
		// TextViewer launches clear the bitmap pool here because onDestroy skips clearing it for
		// them.
		if(source != null && source.equals("TextViewer"))
			BitmapPool.getInstance().clear();
		super.finish();
	}

	
}
