/*
 * Runs the main screen of a business-card app. The screen is a two-page pager: a searchable,
 * sortable, swipeable card list and a short settings list. Cards come from CardDatabase in
 * onResume, which either loads them on a worker thread and posts message 101 to the handler, or,
 * when readImportIntent has stored images from the camera or folder screen, adds one unsaved
 * placeholder per image and starts a CardRecognizer with the handler. The stored "sortIndex"
 * preference picks the order everywhere: 3 means newest first through sortByDateDesc, and any
 * other value goes through CardSorter and shows the letter index. Edit mode is the static
 * PersonListAdapter.editMode flag; while it is on, share, export, group and delete act on the
 * selected cards. Public static fields such as recogImages, recogIndex, isRecognizing and
 * cachedCards carry recognition state across calls and instances.
 */
package com.lorlatec.vicard.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlatec.vicard.SwipeMenuList.SwipeMenu;
import com.lorlatec.vicard.SwipeMenuList.SwipeMenuCreator;
import com.lorlatec.vicard.SwipeMenuList.SwipeMenuItem;
import com.lorlatec.vicard.SwipeMenuList.SwipeMenuListView;
import com.lorlatec.vicard.adapter.PersonListAdapter;
import com.lorlatec.vicard.adapter.PersonalManageCenterAdapter;
import com.lorlatec.vicard.dialog.DeleteDialog;
import com.lorlatec.vicard.dialog.SortDialog;
import com.lorlatec.vicard.model.Card;
import com.lorlatec.vicard.model.ImageItem;
import com.lorlatec.vicard.model.NamedIcon;
import com.lorlatec.vicard.utils.ActivityStack;
import com.lorlatec.vicard.utils.AppUtils;
import com.lorlatec.vicard.utils.CardAsyncTask;
import com.lorlatec.vicard.utils.CardDatabase;
import com.lorlatec.vicard.utils.CardRecognizeThread;
import com.lorlatec.vicard.utils.CardRecognizer;
import com.lorlatec.vicard.utils.CardSorter;
import com.lorlatec.vicard.utils.CardTransferTask;
import com.lorlatec.vicard.utils.DbManager;
import com.lorlatec.vicard.utils.FileUtils;
import com.lorlatec.vicard.utils.ImageFileUtils;
import com.lorlatec.vicard.utils.KeyboardLayoutAdjuster;
import com.lorlatec.vicard.utils.PreferenceUtils;
import com.lorlatec.vicard.view.ActionSheet;
import com.lorlatec.vicard.view.AnchoredListPopup;
import com.lorlatec.vicard.view.ClearEditText;
import com.lorlatec.vicard.view.CustomViewPager;
import com.lorlatec.vicard.view.MyLetterListView;
import com.lorlatec.vicard.view.RoundProgressBar;
import com.sinosecu.vicard.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import kernel.BusinessCard.android.BusinessCardAPI;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the click listener for most of its own views, as the ActionSheet listener for the dial
 * and message choices, and as the EasyPermissions callback for the camera request.
 */
public class PersonalMainActivity extends VicardBaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener,
        EasyPermissions.PermissionCallbacks {
    /**
     * -1 means no recognition position is held. readImportIntent reads new extras only at -1 or
     * below. The placeholder loop in onResume starts after this index, and a confirmed quit
     * deletes image files from this index onward.
     */
    public static int recogIndex = -1;
    /**
     * Diagonal in inches, computed in onCreate from pixels and dpi; the swipe menu items shrink
     * when it exceeds 5.5.
     */
    public static double screenSizeInches;
    /**
     * Loaded in onStart. When it ends, its listener hides the edit action bar and brings back the
     * normal tab bar and title.
     */
    public Animation hiddenTabAnim;
    public Animation showTabAnim;
    /**
     * Images waiting for recognition. It is set from an activity result, null when no run is
     * pending, and set back to null by handler case 100 once a run is treated as over.
     */
    public static List<ImageItem> recogImages = new ArrayList<>();
    public static boolean importRecog = false;
    // True once a picked picture went to recognition: the edit screen then removes its temporary files.
    public static boolean Isselect = false;
    /**
     * While true, onClick and the tab listener only show a wait toast and do nothing else.
     */
    public static boolean isRecognizing = false;
    /**
     * Replaced in several places. Its persons list is what the screen shows, and what every edit
     * action, swipe action and sort reads.
     */
    public PersonListAdapter cardAdapter;
    public static boolean initFlag = true;
    /**
     * Snapshot of the card references taken when recognition starts. A later onResume with images
     * still pending points the adapter back at it, and handler case 100 sets it to null.
     */
    public static List<Card> cachedCards = new ArrayList<>();
    private SwipeMenuListView cardListView;
    private MyLetterListView letterListView;
    private ImageButton searchButton;
    private SwipeMenuItem callMenuItem;
    private SwipeMenuItem messageMenuItem;
    private SwipeMenuItem shareMenuItem;
    private SwipeMenuItem deleteMenuItem;
    private int chooseDataTextId;
    private int improtTextId;
    private int confirmTextId;
    private int mulChooserId;
    private int shareTabId;
    private int messageTabId;
    private int groupTabId;
    private int deleteTabId;
    private int tapicId;
    private int vicardTabNormalRes;
    private int settingTabNormalRes;
    private int vicardTabPressedRes;
    private int settingTabPressedRes;
    private int enterAnim;
    private int exitAnim;
    /**
     * Filled in onCreate. Nearly every size on the screen below is a fraction of screenWidth or
     * screenHeight, in pixels.
     */
    private DisplayMetrics dm = new DisplayMetrics();
    private int screenWidth, screenHeight;
    private CustomViewPager viewPager;
    private View vicardPage, mePage;
    /**
     * The list loaded from the database. onResume replaces it, from a worker thread in the normal
     * path, and setCards swaps the reference.
     */
    public List<Card> cards = new ArrayList<>();
    private RelativeLayout tabMenu;
    private RelativeLayout normalTitle;
    private RelativeLayout settingTitle;
    private RelativeLayout multiSelectTitle;
    private TextView settingTitleText;
    private ImageView vicardTab;
    private ImageView meTab;
    private LinearLayout tabLayout;
    private TextView sortNameText;
    private TextView cancelSelectText;
    /**
     * A new popup is built on every tap of the multi-chooser icon, and the popup dismisses itself
     * after any choice.
     */
    private AnchoredListPopup menuPopup;
    private ClearEditText searchContent;
    private ImageView iv_vicard_personal_tapic;
    private ImageView cell_share, cell_messege, cell_deleter, cell_group;
    private RelativeLayout linerlayout_vicard_sortname, vicard_main_show_save_Toast;
    private RelativeLayout mulchooselayout;

    private TextView show_alpha, tv_save_all_cards, seleteAll;
    private ImageView im_vicard_sortname, im_save_clean;
    /**
     * The decoded gallery picture. It is recycled and set to null before the recognizer is
     * launched, because the recognizer is handed a file path, not the bitmap.
     */
    private Bitmap pickedBitmap;
    private ListView settingList;
    private PersonalManageCenterAdapter settingAdapter;
    private List<String> settingItems = new ArrayList<>();
    private TextView tv_vicard_sortname;
    private int cancelTextId, noFoundPrograme;
    private ImageView ivMulChoose;
    /**
     * Numbers shown in the action sheet. onSheetItemClick looks them up by the sheet's button
     * position, so both must keep the same order.
     */
    List<String> contacts = new ArrayList<>();
    private List<Card> importCards = new ArrayList<>();
    private byte[] imgbyte;
    private CardRecognizer recognizer;
    /**
     * Three popup entries. Their order must match positions 0, 1 and 2 in the popup listener in
     * onClick: multi-select, folder import and sort.
     */
    private List<NamedIcon> gridIocons = new ArrayList<>();
    private String[] title = new String[3];
    private int all;
    private int changeSortTextId;

    /**
     * Recreated by every showProgressDialog call. Handler case 100 and the save task both drive
     * whichever dialog and bar pair was built last.
     */
    private Dialog progressDialog;
    private RoundProgressBar progressBar;

    /**
     * 123 is the request code EasyPermissions uses for the camera permission. 100 to 103 are codes
     * for activity results. onActivityResult also handles the codes 10, 8, 1000 and 16061.
     */
    private final int permissionRequestCode = 123;
    private final int FOLDER_GET_REQUEST = 100;
    private final int CAMERA_IMPORT_REQUEST = 101;
    private final int CARD_EDIT_REQUEST = 102;
    private final int DETAIL_REQUEST = 103;

/**
 * Created with the activity, so messages run on the main thread, where views may be touched.
 * Message 100 carries recognition progress, 200 follows a swipe delete, and 101 follows the
 * background load in onResume.
 */
private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:

                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // When the count reaches the image total, the whole list is reloaded from the
                // database, and cards then refers to that same shared list object. Example: with 3
                // images, arg1 of 3 reloads.
                if (msg.arg1 == recogImages.size()) {
                    CardRecognizeThread.cardList.clear();
                    CardRecognizeThread.cardList = CardDatabase.loadAllCards(getApplicationContext());
                    cards.clear();
                    cards = CardRecognizeThread.cardList;
                }

                // 3 is the default when no sort has been stored.
                int index = PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3);
                if (index != 3) {
                    // The shared list is sorted again on every progress message, so newly
                    // recognised cards move into their sorted place.
                    CardRecognizeThread.cardList = sortCards(PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3), CardRecognizeThread.cardList);
                    letterListView.setVisibility(View.VISIBLE);
                } else {
                    CardRecognizeThread.cardList = sortByDateDesc(CardRecognizeThread.cardList);
                    letterListView.setVisibility(View.GONE);
                }
                // The adapter now shows the shared list itself. setAdapter rebuilds every row.
                cardAdapter.persons = CardRecognizeThread.cardList;
                cardListView.setAdapter(cardAdapter);

                // Once arg1 passes the image count, or reaches it while the progress dialog is no
                // longer showing, the run is treated as over and the shared static lists are
                // dropped; the recognizer still reads them until its last image. Otherwise the
                // round bar moves to arg1, against the maximum onResume set to the image count.
                if (msg.arg1 > recogImages.size() || (msg.arg1 == recogImages.size() && !progressDialog.isShowing())) {
                    recogImages = null;
                    CardRecognizeThread.cardList = null;
                    cachedCards = null;
                } else {
                    // Example: after onResume set a maximum of 3, an arg1 of 2 draws the ring at
                    // two thirds.
                    progressBar.setProgress(msg.arg1);
                }
                return;//arg1 is the current recognition number
            // Sent from the swipe delete confirm. cards was already replaced by setCards there, so
            // the new adapter is built over the list that remains after the delete.
            case 200:

                int currentSortIndex = PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3);

                if (currentSortIndex != 3) {
                    letterListView.setVisibility(View.VISIBLE);
                } else {
                    letterListView.setVisibility(View.GONE);
                }

                // arg1 comes from hasUnsavedCard. A value of 1 means some card is still flagged
                // unsaved, and that keeps the save banner shown. A fresh Message has arg1 of 0,
                // so the swipe delete path hides the banner.
                if (msg.arg1 == 1)
                    showSaveToast();
                else
                    hideSaveToast();
                cardAdapter = new PersonListAdapter(PersonalMainActivity.this, cards, screenWidth, screenHeight, PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3));
                cardListView.setAdapter(cardAdapter);
                break;
            // Posted by the loader thread in onResume. It does the same as 200, but arg1 here
            // comes from hasUnsavedCard on the freshly loaded list.
            case 101://from onResume
                int currentSort = PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3);

                if (currentSort != 3) {
                    letterListView.setVisibility(View.VISIBLE);
                } else {
                    letterListView.setVisibility(View.GONE);
                }

                if (msg.arg1 == 1)
                    showSaveToast();
                else
                    hideSaveToast();
                // A fresh adapter is built on each load so that the row layout follows the current
                // sort index.
                cardAdapter = new PersonListAdapter(PersonalMainActivity.this, cards, screenWidth, screenHeight, PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3));
                cardListView.setAdapter(cardAdapter);
                break;
        }
    }
};

    /**
     * Static, so any screen can show the same save-permission hint with its own context.
     */
    public static void showPermissionToast(Context context) {
        Toast.makeText(context, R.string.openSaveToMobilePermission, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both fields are cleared first. A result that arrives while recogIndex is above -1 therefore
     * leaves recogImages null and importRecog false. Otherwise the native card engine is freed,
     * and the image list and the import flag are read from the extras. onResume runs after this,
     * because Android delivers activity results before resuming, and it starts recognition when
     * the list is present.
     */
    private void readImportIntent(Intent data) {
        recogImages = null;
        importRecog = false;
        if (recogIndex <= -1) {
            new BusinessCardAPI().FreeBusinessCard();
            Bundle b = data.getExtras();
            recogImages = (ArrayList<ImageItem>) b.getSerializable("recogImgslist");
            importRecog = b.getBoolean("IsImportRecorg", false);
        }
    }

    /**
     * Keeps the cards whose name, position or company contains the text. contains is
     * case-sensitive, so "Li" matches "Lisa" but not "lisa". Empty text uses cards itself rather
     * than a copy, so the date sort that follows reorders cards in place.
     */
    private void filterCards(String filterText) {
        List<Card> searchCards = new ArrayList<>();
        if (TextUtils.isEmpty(filterText)) {
            searchCards = cards;
        } else {
            searchCards.clear();
            for (Card card : cards) {
                // Each field first goes through ImageFileUtils.nullToEmpty before contains is
                // called.
                if (ImageFileUtils.nullToEmpty(card.getPersonName()).contains(filterText) || ImageFileUtils.nullToEmpty(card.getPersonPosition()).contains(filterText) ||
                        ImageFileUtils.nullToEmpty(card.getCompanyName()).contains(filterText)) {
                    searchCards.add(card);
                }
            }
        }
        List<Card> cardList;
        if (PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3) != 3) {
            cardList = sortCards(PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3), searchCards);
            letterListView.setVisibility(View.VISIBLE);
        } else {
            cardList = sortByDateDesc(searchCards);
            letterListView.setVisibility(View.GONE);
        }

        // The existing adapter gets the filtered list and is told to redraw. No new adapter is
        // built here.
        cardAdapter.persons = cardList;
        cardAdapter.notifyDataSetChanged();
    }

    /**
     * actionType must be set before this call. Types 0 and 1 list the card's numbers. Type 4 adds
     * three buttons, but onSheetItemClick only acts on types 0 and 1, so those buttons lead
     * nowhere there.
     */
    private void showActionSheet(int position) {
        // The style is looked up by name and applied to the activity before the sheet is
        // constructed.
        setTheme(getResources().getIdentifier("ActionSheetStyleIOS7", "style", getPackageName()));
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.setTitle(getString(cancelTextId));
        if (actionType == 0 || actionType == 1) {
            fillContactChoices(actionType, position, actionSheet);
        } else if (actionType == 4) {
            int takePicId = getResources().getIdentifier("takepicture", "string", getPackageName());
            int choosePicId = getResources().getIdentifier("chooserpicture", "string", getPackageName());
            changeSortTextId = getResources().getIdentifier("changeSort", "string", getPackageName());
            actionSheet.addButtons(getString(takePicId), getString(choosePicId), getString(changeSortTextId));
        }

        actionSheet.setListener(this);
        actionSheet.setCancelable(true);
        actionSheet.show();
    }

    /**
     * Called from every onStart. It finds the card page's views, sizes them as fractions of the
     * screen and installs the list, swipe, layout and search listeners.
     */
    private void initCardList() {
        int letterListId = getResources().getIdentifier("vicard_personal_cityLetterListView", "id", getPackageName());
        int normalTitleId = getResources().getIdentifier("layout_menu_personal_01", "id", getPackageName());
        int alpha = getResources().getIdentifier("show_alpha", "id", getPackageName());
        mulChooserId = getResources().getIdentifier("tv_vicard_personal_mulchoose", "id", getPackageName());
        int top_show = getResources().getIdentifier("layout_vicard_personal_show_infomations", "id", getPackageName());
        letterListView = (MyLetterListView) vicardPage.findViewById(letterListId);
        cardListView = (SwipeMenuListView) vicardPage.findViewById(R.id.swipe_listview);
        sortNameText = (TextView) vicardPage.findViewById(R.id.tv_vicard_personal_sortname);
        searchContent = (ClearEditText) vicardPage.findViewById(R.id.et_vicardinfos_search);
        show_alpha = (TextView) vicardPage.findViewById(alpha);
        linerlayout_vicard_sortname = (RelativeLayout) vicardPage.findViewById(R.id.rlayout_vicard_sortname);
        tv_save_all_cards = (TextView) vicardPage.findViewById(R.id.tv_save_all_cards);
        im_save_clean = (ImageView) vicardPage.findViewById(R.id.im_save_clean);
        vicard_main_show_save_Toast = (RelativeLayout) vicardPage.findViewById(R.id.rl_toast_save_cards);
        im_vicard_sortname = (ImageView) vicardPage.findViewById(R.id.im_vicard_sortname);
        tv_vicard_sortname = (TextView) vicardPage.findViewById(R.id.tv_vicard_sortname);
        normalTitle = (RelativeLayout) vicardPage.findViewById(normalTitleId);
        multiSelectTitle = (RelativeLayout) vicardPage.findViewById(R.id.layout_vicard_personal_title);
        ivMulChoose = (ImageView) vicardPage.findViewById(mulChooserId);
        mulchooselayout = (RelativeLayout) vicardPage.findViewById(top_show);
        seleteAll = (TextView) vicardPage.findViewById(R.id.tv_vicard_personal_seleteall);
        cancelSelectText = (TextView) vicardPage.findViewById(R.id.tv_vicard_me_personal_cancel_selete);
        // The four items are added in the order call, message, share, delete. The index in
        // onMenuItemClick follows this order.
        cardListView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // On large screens each item shrinks by 2% of the height. Example: with a height
                // of 1920 and 5.7 inches, value is 38, so each side is 249 - 38 = 211 pixels.
                int value = 0;
                if (PersonalMainActivity.screenSizeInches > 5.5) {
                    value = (int) (screenHeight * 0.02);
                }
                // create "call" item
                callMenuItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                callMenuItem
                        .setBackground(R.drawable.mobile_btn);
                callMenuItem.setWidth((int) (screenHeight * 0.13) - value);
                callMenuItem.setHeight((int) (screenHeight * 0.13) - value);
                // add to menu
                menu.addMenuItem(callMenuItem);
                //create "message" item
                messageMenuItem = new SwipeMenuItem(getApplicationContext());
                messageMenuItem.setBackground(R.drawable.message_btn);
                messageMenuItem.setWidth((int) (screenHeight * 0.13) - value);
                messageMenuItem.setHeight((int) (screenHeight * 0.13) - value);
                menu.addMenuItem(messageMenuItem);

                shareMenuItem = new SwipeMenuItem(getApplicationContext());
                shareMenuItem.setBackground(R.drawable.share_btn);
                shareMenuItem.setWidth((int) (screenHeight * 0.13) - value);
                shareMenuItem.setHeight((int) (screenHeight * 0.13) - value);
                menu.addMenuItem(shareMenuItem);

                deleteMenuItem = new SwipeMenuItem(getApplicationContext());
                deleteMenuItem.setBackground(R.drawable.delte_btn);
                deleteMenuItem.setWidth((int) (screenHeight * 0.13) - value);
                deleteMenuItem.setHeight((int) (screenHeight * 0.13) - value);
                menu.addMenuItem(deleteMenuItem);
            }
        });
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, final View arg1, int position, long arg3) {
                // In edit mode a tap only flips this row's check box and background. No Card field
                // is changed here.
                if (PersonListAdapter.editMode) {
                    CheckBox checkBox = (CheckBox) arg1.findViewById(R.id.cb_vicard_infos);
                    RelativeLayout normolLayout = (RelativeLayout) arg1.findViewById(R.id.layout_total);
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        normolLayout.setBackgroundResource(R.drawable.bg_vicard_person_infomation);
                    } else {
                        checkBox.setChecked(true);
                        // A light blue tint at alpha 80 of 255 marks a checked row.
                        normolLayout.setBackgroundColor(Color.argb(80, 232, 246, 255));
                    }
                } else {
                    Intent intent;
                    int requestCode;
                    // A card still unsaved opens the edit screen with a new Card. That Card
                    // carries only the label, value and rect rows, the id, the picture and the
                    // contact id. Other cards open the detail screen keyed by getCardId().
                    if (cardAdapter.persons.get(position).isUnsaved()) {
                        List<String> labels = new ArrayList<>();
                        List<String> values = new ArrayList<>();
                        List<int[]> rects = new ArrayList<>();

                        AppUtils.buildFieldRows(cardAdapter.persons.get(position), labels, values, rects);
                        Card card = new Card();
                        card.setLabelList(labels);
                        card.setValueList(values);
                        card.setRectList(rects);
                        card.setCardId(cardAdapter.persons.get(position).getCardId());
                        card.setPicBytes(cardAdapter.persons.get(position).getPicBytes());
                        card.setContactId(cardAdapter.persons.get(position).getContactId());
                        intent = new Intent(PersonalMainActivity.this, CardInfosEditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("selectedCardModel", card);
                        intent.putExtras(bundle);
                        // Stores the caller name under the "flag" preference before the edit
                        // screen opens; the gallery recognition path stores a different value.
                        PreferenceUtils.putString(getApplicationContext(), "flag", "PersonalMainActivity");
                        requestCode = CARD_EDIT_REQUEST;
                    } else {
                        intent = new Intent(getApplicationContext(), ViCardDetailedInformation.class);
                        intent.putExtra("selectedCardModel_Id", cardAdapter.persons.get(position).getCardId());
                        requestCode = DETAIL_REQUEST;
                    }
                    // onActivityResult has no branch for codes 102 and 103. The list is refreshed
                    // by the onResume that follows the return.
                    startActivityForResult(intent, requestCode);
                    overridePendingTransition(enterAnim, exitAnim);
                }
            }
        });
        // A long press turns edit mode on and slides in the action bar. Returning true consumes
        // the press, so no item click follows.
        cardListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                PersonListAdapter.editMode = true;
                tabMenu.startAnimation(showTabAnim);
                cardListView.setAdapter(cardAdapter);
                return true;
            }
        });

        cardListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The open swipe menu is closed before any action runs, so the row is back in
                // place when the sheet or dialog appears.
                cardListView.closeMenu();
                switch (index) {
                    case 0:
                        // actionType is read by showActionSheet and later by onSheetItemClick, so
                        // it must be set first.
                        actionType = 0;
                        showActionSheet(position);
                        return true;
                    case 1:
                        actionType = 1;
                        showActionSheet(position);
                        return true;
                    case 2:
                        // Only this card is marked here. Any card already selected in edit mode is
                        // shared as well, and shareSelectedCards clears every check afterwards.
                        cardAdapter.persons.get(position).setSelected(true);
                        shareSelectedCards();
                        return true;
                    case 3:
                        DeleteDialog dialog = new DeleteDialog();
                        dialog.show(getFragmentManager(), "delete_dialog");
                        dialog.setListener(new DeleteDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm(View view) {
                                List<Card> tempCards = new ArrayList<Card>();
                                tempCards.clear();
                                // The whole shown list is passed with this card marked selected.
                                // Which rows leave the database is decided by
                                // CardDatabase.deleteCards.
                                cardAdapter.persons.get(position).setSelected(true);
                                CardDatabase.deleteCards(getApplicationContext(), cardAdapter.persons);
                                // Removing by position works because persons is the list the swipe
                                // position refers to.
                                cardAdapter.persons.remove(position);
                                for (Card card : cardAdapter.persons) {
                                    tempCards.add(card);
                                }
                                // cards becomes a copy that no longer holds the removed card.
                                // Message 200 is queued and will build a new adapter over it.
                                setCards(tempCards);
                                Message m = new Message();
                                m.what = 200;
                                handler.sendMessage(m);
                                PersonListAdapter.editMode = false;
                                // clear empties the list the adapter held before. tempCards is a
                                // separate list, so it keeps its cards.
                                cardAdapter.persons.clear();
                                cardAdapter.persons = tempCards;
                                cardAdapter.setAllChecked(false);
                                cardListView.setAdapter(cardAdapter);
                            }
                        });
                        return true;
                    default:
                }
                return true;
            }
        });
        // The previous listener is removed first, because onStart calls this method again and
        // listeners would otherwise pile up.
        vicardPage.removeOnLayoutChangeListener(pageLayoutListener);
        vicardPage.addOnLayoutChangeListener(pageLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // Acts only when the page height changes between two real layouts. The overlay is
                // then set to the new bottom minus a tenth of the old one. Example: oldBottom 1800
                // and bottom 1000 give 1000 - 180 = 820.
                if (bottom > 0 && oldBottom > 0) {
                    if (oldBottom != bottom) {
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(screenWidth, (int) (bottom - 0.1 * oldBottom));
                        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        mulchooselayout.setLayoutParams(params1);
                    }
                }
            }
        });
        // The letter index is 4% of the width and 75% of the height, and starts 15% down.
        // hideSaveToast restores these values, and showSaveToast moves it to 20% down and 70%
        // high.
        RelativeLayout.LayoutParams chooserParam = new RelativeLayout.LayoutParams((int) (screenWidth * 0.04), (int) (screenHeight * 0.75));
        chooserParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        chooserParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        chooserParam.topMargin = (int) (screenHeight * 0.15);
        letterListView.setLayoutParams(chooserParam);
        // The letter being touched appears in show_alpha, a square of a quarter of the width in
        // the middle of the page.
        letterListView.setTextView(show_alpha);
        letterListView.setOnTouchingLetterChangedListener(new LetterSelectListener());

        RelativeLayout.LayoutParams showwordParam = new RelativeLayout.LayoutParams((int) (screenWidth * 0.25), (int) (screenWidth * 0.25));
        showwordParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        show_alpha.setLayoutParams(showwordParam);
        show_alpha.setGravity(Gravity.CENTER);
        show_alpha.setTextSize(40);
        show_alpha.setVisibility(View.GONE);

        // The sort-name row starts 9% down, under the title. showSaveToast moves it to 14% to make
        // room for the banner placed at 8%.
        RelativeLayout.LayoutParams sortNameParam = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.06));
        sortNameParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        sortNameParam.topMargin = (int) (screenHeight * 0.09);
        linerlayout_vicard_sortname.setLayoutParams(sortNameParam);
        linerlayout_vicard_sortname.setOnClickListener(this);

        RelativeLayout.LayoutParams saveModleParam = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.06));
        saveModleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        saveModleParam.topMargin = (int) (screenHeight * 0.08);
        vicard_main_show_save_Toast.setLayoutParams(saveModleParam);
        vicard_main_show_save_Toast.setOnClickListener(this);

        RelativeLayout.LayoutParams savetv_Param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        savetv_Param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        savetv_Param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        savetv_Param.leftMargin = (int) (screenWidth * 0.03);
        tv_save_all_cards.setLayoutParams(savetv_Param);
        tv_save_all_cards.setGravity(Gravity.CENTER_VERTICAL);

        // The banner's close icon is square, 3% of the height on each side, and tapping it only
        // hides the banner.
        RelativeLayout.LayoutParams paramsS = new RelativeLayout.LayoutParams((int) (screenHeight * 0.03), (int) (screenHeight * 0.03));
        paramsS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        paramsS.rightMargin = (int) (screenWidth * 0.045);
        paramsS.addRule(RelativeLayout.CENTER_VERTICAL);
        im_save_clean.setLayoutParams(paramsS);
        im_save_clean.setOnClickListener(this);

        RelativeLayout.LayoutParams imSortparam = new RelativeLayout.LayoutParams((int) (screenHeight * 0.04), (int) (screenHeight * 0.04));
        imSortparam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        imSortparam.leftMargin = (int) (screenHeight * 0.02);
        im_vicard_sortname.setLayoutParams(imSortparam);

        RelativeLayout.LayoutParams sortnameTvParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.06));
        sortnameTvParam.leftMargin = (int) (screenHeight * 0.08);
        tv_vicard_sortname.setLayoutParams(sortnameTvParam);
        tv_vicard_sortname.setGravity(Gravity.CENTER_VERTICAL);

        // The overlay starts at 90% of the height. The layout listener above resizes it when the
        // page height changes.
        RelativeLayout.LayoutParams transparentParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.9));
        transparentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mulchooselayout.setLayoutParams(transparentParams);

        RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pParams.topMargin = (int) (screenHeight * 0.15);

        RelativeLayout.LayoutParams ivMulChooseParam = new RelativeLayout.LayoutParams((int) (screenHeight * 0.08), (int) (screenHeight * 0.08));
        ivMulChooseParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ivMulChooseParam.addRule(RelativeLayout.CENTER_VERTICAL);
        ivMulChoose.setLayoutParams(ivMulChooseParam);
        ivMulChoose.setOnClickListener(this);

        // Both titles share one params object, 8% of the height at the top. The tab animations
        // swap which title is visible.
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.08));
        rParams.topMargin = 0;
        normalTitle.setLayoutParams(rParams);
        multiSelectTitle.setLayoutParams(rParams);

        searchButton = (ImageButton) vicardPage.findViewById(R.id.iv_vicard_personal_search);
        RelativeLayout.LayoutParams paramst2 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.08), (int) (screenWidth * 0.08));
        paramst2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        paramst2.rightMargin = (int) (screenWidth * 0.14);
        paramst2.addRule(RelativeLayout.CENTER_VERTICAL);
        searchButton.setLayoutParams(paramst2);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.VISIBLE);

        // The group label takes 70% of the width. Opening the search shrinks it to 15%, and
        // clearing the search restores 70%.
        RelativeLayout.LayoutParams paramst_t2 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.7), (int) (screenHeight * 0.08));
        paramst_t2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        paramst_t2.leftMargin = (int) (screenWidth * 0.02);
        sortNameText.setLayoutParams(paramst_t2);
        sortNameText.setGravity(Gravity.CENTER_VERTICAL);
        sortNameText.setOnClickListener(this);
        // Shows the group stored under "chooseredItem", or the "all" string when none is stored.
        // onResume uses the same preference to choose which cards to load.
        sortNameText.setText(PreferenceUtils.getString2(getApplicationContext(), "chooseredItem", getString(all)));

        RelativeLayout.LayoutParams paramsSearch = new RelativeLayout.LayoutParams((int) (screenWidth * 0.7), (int) (screenHeight * 0.04));
        paramsSearch.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        paramsSearch.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        paramsSearch.rightMargin = (int) (screenHeight * 0.085);
        searchContent.setLayoutParams(paramsSearch);
        searchContent.setVisibility(View.GONE);
        // This runs before the old watcher is removed. On a repeat onStart the earlier watcher
        // still sees the change and calls filterCards with empty text, so the full list is shown
        // again.
        searchContent.setText("");
        // Clearing restores the search icon and the label width and hides the keyboard. The search
        // box itself stays visible.
        searchContent.setOnClearItemListener(new ClearEditText.OnClearItemListener() {
            @Override
            public void onClear() {
                searchButton.setVisibility(View.VISIBLE);
                AppUtils.hideKeyboard(PersonalMainActivity.this);
                RelativeLayout.LayoutParams paramst_t = new RelativeLayout.LayoutParams((int) (screenWidth * 0.7), (int) (screenHeight * 0.08));
                paramst_t.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                paramst_t.leftMargin = (int) (screenWidth * 0.02);
                sortNameText.setLayoutParams(paramst_t);
                sortNameText.setGravity(Gravity.CENTER_VERTICAL);
            }
        });
        searchContent.removeTextChangedListener(searchWatcher);
        searchContent.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke against cards, not against the list already on
                // screen.
                filterCards(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // In the multi-select title, select-all sits at the left and cancel at the right, each 3%
        // of the width from the edge.
        RelativeLayout.LayoutParams cancelParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.08));
        cancelParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        cancelParam.leftMargin = (int) (screenWidth * 0.03);
        seleteAll.setLayoutParams(cancelParam);
        seleteAll.setGravity(Gravity.CENTER_VERTICAL);
        seleteAll.setOnClickListener(this);

        RelativeLayout.LayoutParams cancelLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.08));
        cancelLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        cancelLayoutParam.rightMargin = (int) (screenWidth * 0.03);
        cancelSelectText.setLayoutParams(cancelLayoutParam);
        cancelSelectText.setGravity(Gravity.CENTER_VERTICAL);
        cancelSelectText.setOnClickListener(this);
    }

    // 0: dial, 1: message, 4: picture/sort choices
    private int actionType = 0;
    // initCardList runs on every onStart; these are removed before being added again.
    private View.OnLayoutChangeListener pageLayoutListener;
    private TextWatcher searchWatcher;

    /**
     * Called once from onCreate, after setContentView. Ids are looked up by resource name in the
     * activity layout, not in the pages. The look-ups must run before the findViewById calls that
     * use them.
     */
    private void initTabs() {
        vicardTabPressedRes = getResources().getIdentifier("tab_me_pressed", "drawable", getPackageName());
        settingTabNormalRes = getResources().getIdentifier("tab_setting_nomal", "drawable", getPackageName());
        vicardTabNormalRes = getResources().getIdentifier("tab_vicard_nomal", "drawable", getPackageName());
        settingTabPressedRes = getResources().getIdentifier("tab_setting_pressed", "drawable", getPackageName());
        noFoundPrograme = getResources().getIdentifier("noFoundProgram", "string", getPackageName());
        improtTextId = getResources().getIdentifier("choose_right_picture", "string", getPackageName());
        confirmTextId = getResources().getIdentifier("confirm", "string", getPackageName());
        getResources().getIdentifier("mulChooser", "string", getPackageName());
        cancelTextId = getResources().getIdentifier("cancel", "string", getPackageName());
        chooseDataTextId = getResources().getIdentifier("choosedata", "string", getPackageName());
        shareTabId = getResources().getIdentifier("iv_tab_cell_share", "id", getPackageName());
        messageTabId = getResources().getIdentifier("iv_tab_cell_messege", "id", getPackageName());
        groupTabId = getResources().getIdentifier("iv_tab_cell_group", "id", getPackageName());
        deleteTabId = getResources().getIdentifier("iv_tab_cell_delete", "id", getPackageName());
        int tabResId = getResources().getIdentifier("tabpager_personal", "id", getPackageName());
        int menuId = getResources().getIdentifier("layout_menu_personal", "id", getPackageName());
        tapicId = getResources().getIdentifier("iv_vicard_personal_tapic", "id", getPackageName());
        int personalTapId = getResources().getIdentifier("iv_vicard_personal", "id", getPackageName());
        int meTapId = getResources().getIdentifier("iv_vicard_me_personal", "id", getPackageName());
        int tabLayoutId = getResources().getIdentifier("layout_vicard_personal_tab_info", "id", getPackageName());

        cell_share = (ImageView) findViewById(shareTabId);
        cell_share.setOnClickListener(this);

        cell_messege = (ImageView) findViewById(messageTabId);
        cell_messege.setOnClickListener(this);

        cell_group = (ImageView) findViewById(groupTabId);
        cell_group.setOnClickListener(this);

        cell_deleter = (ImageView) findViewById(deleteTabId);
        cell_deleter.setOnClickListener(this);

        TextView tv_cell_group = (TextView) findViewById(R.id.tv__tab_cell_group);
        TextView tv_cell_messege = (TextView) findViewById(R.id.tv__tab_cell_messege);
        TextView tv_cell_share = (TextView) findViewById(R.id.tv__tab_cell_share);
        TextView tv_cell_deleter = (TextView) findViewById(R.id.tv__tab_cell_delete);

        viewPager = (CustomViewPager) findViewById(tabResId);
        tabMenu = (RelativeLayout) findViewById(menuId);
        iv_vicard_personal_tapic = (ImageView) findViewById(tapicId);
        vicardTab = (ImageView) findViewById(personalTapId);
        meTab = (ImageView) findViewById(meTapId);
        tabLayout = (LinearLayout) findViewById(tabLayoutId);

        // Tab indexes 0 and 1 match the order in which onCreate adds the card page and the
        // settings page to the pager.
        vicardTab.setOnClickListener(new TabClickListener(0));
        meTab.setOnClickListener(new TabClickListener(1));
        // The normal tab bar and the edit action bar both take the bottom 10% of the screen. The
        // show and hide animations switch which of the two is visible.
        RelativeLayout.LayoutParams menuParam = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.1));
        menuParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        tabMenu.setLayoutParams(menuParam);

        // Each side tab is a square 6% of the height, placed 15% of the width in from its edge.
        // The camera button in the middle is 8%.
        RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams((int) (screenHeight * 0.06), (int) (screenHeight * 0.06));
        p4.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        p4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        p4.leftMargin = (int) (screenWidth * 0.15);
        vicardTab.setLayoutParams(p4);

        RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams((int) (screenHeight * 0.08), (int) (screenHeight * 0.08));
        p5.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        p5.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        iv_vicard_personal_tapic.setLayoutParams(p5);
        iv_vicard_personal_tapic.setOnClickListener(this);

        RelativeLayout.LayoutParams p6 = new RelativeLayout.LayoutParams((int) (screenHeight * 0.06), (int) (screenHeight * 0.06));
        p6.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        p6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        p6.rightMargin = (int) (screenWidth * 0.15);
        meTab.setLayoutParams(p6);

        RelativeLayout.LayoutParams p7 = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.1));
        p7.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        tabLayout.setLayoutParams(p7);

        // Each of the four action cells is a square a quarter of the width, with its label set a
        // tenth of the width below its top.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenWidth * 0.25), (int) (screenWidth * 0.25));
        params.gravity = Gravity.CENTER_VERTICAL;
        cell_share.setLayoutParams(params);
        cell_share.setOnClickListener(PersonalMainActivity.this);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int) (screenWidth * 0.25), LayoutParams.WRAP_CONTENT);
        params1.topMargin = (int) (screenWidth * 0.1);
        tv_cell_share.setLayoutParams(params1);
        tv_cell_share.setTextColor(Color.GRAY);
        tv_cell_share.setGravity(Gravity.CENTER_HORIZONTAL);

        params = new FrameLayout.LayoutParams((int) (screenWidth * 0.25), (int) (screenWidth * 0.25));
        params.gravity = Gravity.CENTER_VERTICAL;
        cell_messege.setLayoutParams(params);
        cell_messege.setOnClickListener(this);

        params1 = new FrameLayout.LayoutParams((int) (screenWidth * 0.25), LayoutParams.WRAP_CONTENT);
        params1.topMargin = (int) (screenWidth * 0.1);
        tv_cell_messege.setLayoutParams(params1);
        tv_cell_messege.setTextColor(Color.GRAY);
        tv_cell_messege.setGravity(Gravity.CENTER_HORIZONTAL);

        params = new FrameLayout.LayoutParams((int) (screenWidth * 0.25), (int) (screenWidth * 0.25));
        params.gravity = Gravity.CENTER_VERTICAL;
        cell_group.setLayoutParams(params);
        cell_group.setOnClickListener(PersonalMainActivity.this);

        params1 = new FrameLayout.LayoutParams((int) (screenWidth * 0.25), LayoutParams.WRAP_CONTENT);
        params1.topMargin = (int) (screenWidth * 0.1);
        tv_cell_group.setLayoutParams(params1);
        tv_cell_group.setTextColor(Color.GRAY);
        tv_cell_group.setGravity(Gravity.CENTER_HORIZONTAL);

        params = new FrameLayout.LayoutParams((int) (screenWidth * 0.25), (int) (screenWidth * 0.25));
        params.gravity = Gravity.CENTER_VERTICAL;
        cell_deleter.setLayoutParams(params);
        cell_deleter.setOnClickListener(PersonalMainActivity.this);

        params1 = new FrameLayout.LayoutParams((int) (screenWidth * 0.25), LayoutParams.WRAP_CONTENT);
        params1.topMargin = (int) (screenWidth * 0.1);
        tv_cell_deleter.setLayoutParams(params1);
        tv_cell_deleter.setTextColor(Color.GRAY);
        tv_cell_deleter.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Leaves edit mode and hides the action bar before opening the group screen. Card selections
     * are not cleared here, unlike after sharing.
     */
    private void openAddGroup() {
        PersonListAdapter.editMode = false;
        cardListView.setAdapter(cardAdapter);
        tabLayout.startAnimation(hiddenTabAnim);

        Intent intent = new Intent(this, AddGroupActivity.class);
        overridePendingTransition(enterAnim, exitAnim);
        startActivity(intent);
    }

    /**
     * requestCameraPermission asks for both entries together, and openCamera runs only when both
     * are granted.
     */
    static final String[] permissions = {"android.permission.CAMERA",
            "android.permission.READ_PHONE_STATE"};

    /**
     * sortIndex is the stored sort index. CardSorter decides the order for every index except 3, which
     * sortByDateDesc handles.
     */
    public List<Card> sortCards(int sortIndex, List<Card> listSource) {
        // A new sorter is made on each call, and the activity is passed in as its context.
        CardSorter cardSorter = new CardSorter();
        return cardSorter.sort(listSource, sortIndex, this);
    }

    /**
     * Shows the banner and moves the letter index, the sort row and the list down by 5% of the
     * height. Example: at a height of 1920, the list's top margin grows from 288 to 384 pixels.
     */
    void showSaveToast() {

        vicard_main_show_save_Toast.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams chooserParam = new RelativeLayout.LayoutParams((int) (screenWidth * 0.04), (int) (screenHeight * 0.7));
        chooserParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        chooserParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        chooserParam.topMargin = (int) (screenHeight * 0.2);
        letterListView.setLayoutParams(chooserParam);

        RelativeLayout.LayoutParams sortNameParam = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.06));
        sortNameParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        sortNameParam.topMargin = (int) (screenHeight * 0.14);
        linerlayout_vicard_sortname.setLayoutParams(sortNameParam);

        RelativeLayout.LayoutParams transparentParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.9));
        transparentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mulchooselayout.setLayoutParams(transparentParams);

        RelativeLayout.LayoutParams shwoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        shwoParams.topMargin = (int) (screenHeight * 0.2);
        cardListView.setLayoutParams(shwoParams);
    }

    /**
     * position indexes contacts as fillContactChoices filled it. ACTION_DIAL only opens the dialer
     * with the number filled in. If no app handles either intent, startActivity throws and a toast
     * is shown instead.
     */
    @Override
    public void onSheetItemClick(int position) {
        Context context = getApplicationContext();
        switch (actionType) {
            case 0:
                try {
                    Intent callIntent = new Intent();
                    callIntent.setAction(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:"
                            + contacts.get(position)));
                    startActivity(callIntent);
                } catch (Exception e) {
                    Toast.makeText(context, "该设备没有打电话的功能!", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case 1:
                try {
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse("smsto:" + contacts.get(position)));
                    startActivity(smsIntent);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(context, "该设备没有发送短信的功能!",
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
        }
    }

    /**
     * A field can hold several numbers joined by "==", so "123==456" adds two entries. Mode 0
     * (dial) takes mobile, work and fax numbers; mode 1 (message) skips work numbers. Null or
     * empty fields add nothing, and with no numbers at all a toast appears while the sheet still
     * opens with only its title.
     */
    void fillContactChoices(int choiseMode, int position,
                            ActionSheet actionSheet) {
        contacts.clear();
        if (cardAdapter.persons.get(position).getMobilePhone() != null
                && !cardAdapter.persons.get(position).getMobilePhone().equals("")) {
            for (int i = 0; i < cardAdapter.persons.get(position).getMobilePhone()
                    .split("==").length; i++) {
                contacts.add(cardAdapter.persons.get(position).getMobilePhone()
                        .split("==")[i]);
            }
        }
        if (choiseMode == 0 && cardAdapter.persons.get(position).getWorkPhone() != null
                && !cardAdapter.persons.get(position).getWorkPhone().equals("")) {
            for (int i = 0; i < cardAdapter.persons.get(position).getWorkPhone()
                    .split("==").length; i++) {
                contacts.add(cardAdapter.persons.get(position).getWorkPhone()
                        .split("==")[i]);
            }
        }
        if (cardAdapter.persons.get(position).getFax() != null
                && !cardAdapter.persons.get(position).getFax().equals("")) {
            for (int i = 0; i < cardAdapter.persons.get(position).getFax()
                    .split("==").length; i++) {
                contacts.add(cardAdapter.persons.get(position).getFax()
                        .split("==")[i]);
            }
        }
        if (contacts.size() > 0) {
            // addButtons takes an array, so the list is copied in order and sheet positions keep
            // matching contacts.
            String[] mulmobilePhones = new String[contacts.size()];
            for (int i = 0; i < contacts.size(); i++) {
                mulmobilePhones[i] = contacts.get(i);
            }
            actionSheet.addButtons(mulmobilePhones);
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }
    }

    private TextView savingText;

    /**
     * @param view
     * @param mode 0 shows the recognising text, 2 the contact sync text
     */
    public void showProgressDialog(View view, int mode) {
        progressDialog = new Dialog(PersonalMainActivity.this,
                R.style.CustomDialog);
        View v = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.progress_dialog, null);
        progressDialog.setContentView(v);
        progressBar = (RoundProgressBar) v.findViewById(R.id.roundProgressBar2);
        progressBar.dialog = progressDialog;
        savingText = (TextView) v.findViewById(R.id.tv_show_saving);
        // Back presses and outside touches do not close the dialog. It closes only when code
        // dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        RelativeLayout.LayoutParams p6 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.8), (int) (screenWidth * 0.1));
        p6.topMargin = (int) (screenWidth * 0.03);
        p6.leftMargin = (int) (screenWidth * 0.03);
        savingText.setLayoutParams(p6);
        savingText.setTextSize(18);
        if (mode == 0) {
            savingText.setText("识别中...");
        } else if (mode == 2) {
            savingText.setText("同步通讯录...");
        }

        // The ring is a centred square 40% of the width on each side, pushed down by 15% of the
        // width below the text.
        RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.4), (int) (screenWidth * 0.4));
        p4.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        p4.topMargin = (int) (screenWidth * 0.15);
        progressBar.setLayoutParams(p4);
    }

    /**
     * This replaces the reference without copying; later changes to newCards show in cards.
     */
    public void setCards(List<Card> newCards) {
        cards = newCards;
    }

    /**
     * Mode 0 gives "yyyy-MM-dd HH:mm:ss"; any other mode gives only "yyyy-MM-dd". Time.month
     * counts from 0, hence the +1. Values under 10 get a leading zero, so month index 2 becomes
     * "-03" and hour 9 becomes " 09".
     */
    public String currentTimestamp(int mode) {
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        int year = t.year;
        int month = t.month + 1;
        int date = t.monthDay;
        int hour = t.hour; // 0-23
        int minute = t.minute;
        int second = t.second;

        String currentTime = String.valueOf(year);
        if (month < 10)
            currentTime += "-0" + String.valueOf(month);
        else {
            currentTime += "-" + String.valueOf(month);
        }
        if (date < 10)
            currentTime += "-0" + String.valueOf(date);
        else {
            currentTime += "-" + String.valueOf(date);
        }
        if (mode == 0) {
            if (hour < 10)
                currentTime += " 0" + String.valueOf(hour);
            else {
                currentTime += " " + String.valueOf(hour);
            }
            if (minute < 10)
                currentTime += ":0" + String.valueOf(minute);
            else {
                currentTime += ":" + String.valueOf(minute);
            }
            if (second < 10)
                currentTime += ":0" + String.valueOf(second);
            else {
                currentTime += ":" + String.valueOf(second);
            }
        }
        return currentTime;
    }

    /**
     * Orders the given list in place, newest first, by parsing getCreateDate() as "yyyy-MM-dd", and
     * returns that same list. Each pair (i, k > i) is swapped when k is later, so after pass i the
     * newest remaining card sits at i. n cards take n(n-1)/2 comparisons. Only the day counts, so
     * cards from the same day are never swapped with each other. A date that fails to parse skips
     * that pair only.
     */
    public List<Card> sortByDateDesc(List<Card> personlist) {
        // One formatter and two calendars are reused for every pair, so each compare only parses
        // two strings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        GregorianCalendar calendar1 = new GregorianCalendar();
        GregorianCalendar calendar2 = new GregorianCalendar();
        for (int i = 0; i < personlist.size(); i++) {
            for (int k = i + 1; k < personlist.size(); k++) {
                try {
                    calendar1.setTime(sdf.parse(personlist.get(i).getCreateDate()));
                    calendar2.setTime(sdf.parse(personlist.get(k).getCreateDate()));
                    if (calendar2.getTimeInMillis() - calendar1.getTimeInMillis() > 0) {
                        // The four list calls swap positions i
                        // and k. Example: swapping 0 and 2 in [A, B, C] gives [C, B, A].
                        Card tempCard = personlist.get(k);
                        personlist.remove(k);
                        personlist.add(k, personlist.get(i));
                        personlist.remove(i);
                        personlist.add(i, tempCard);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return personlist;
    }

    /**
     * Hides the banner and puts the letter index, sort row and list back at the positions
     * initCardList set.
     */
    void hideSaveToast() {
        vicard_main_show_save_Toast.setVisibility(View.GONE);

        RelativeLayout.LayoutParams chooserParam = new RelativeLayout.LayoutParams((int) (screenWidth * 0.04), (int) (screenHeight * 0.75));
        chooserParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        chooserParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        chooserParam.topMargin = (int) (screenHeight * 0.15);
        letterListView.setLayoutParams(chooserParam);

        RelativeLayout.LayoutParams sortNameParam = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.06));
        sortNameParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        sortNameParam.topMargin = (int) (screenHeight * 0.09);
        linerlayout_vicard_sortname.setLayoutParams(sortNameParam);

        RelativeLayout.LayoutParams transparentParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.9));
        transparentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mulchooselayout.setLayoutParams(transparentParams);

        RelativeLayout.LayoutParams shwoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        shwoParams.topMargin = (int) (screenHeight * 0.15);
        cardListView.setLayoutParams(shwoParams);
    }

    /**
     * Returns 1 when any card has isUnsaved() set, and 0 otherwise or for an empty list. Callers
     * use it to show or hide the save banner.
     */
    public int hasUnsavedCard(List<Card> cards) {
        int flag = 0;
        for (Card card : cards) {
            if (card.isUnsaved())
                flag = 1;
        }
        return flag;
    }

    /**
     * sectionIndex maps a letter to a row position in the adapter. Letters with no entry are
     * ignored, so the list does not jump.
     */
    private class LetterSelectListener implements MyLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            if (cardAdapter.sectionIndex.get(s) != null) {
                int index = cardAdapter.sectionIndex.get(s).intValue();
                cardListView.setSelection(index);
            }
        }
    }

    /**
     * Sends a broadcast with a fixed action and this screen's name as the "name" extra, for any
     * receiver registered for that action.
     */
    public void sendStatusBroadcast() {
        Intent intent = new Intent("android.intent.action.RECOG_STATUS_BROADCAST");
        intent.putExtra("name", "PersonalMainActivity");
        sendBroadcast(intent);
    }

    /**
     * Each selected card adds nine lines: name, position, company, postcode, mobile, work phone,
     * fax, address and web page. Afterwards, edit mode is left, every check is cleared and the
     * action bar slides out, so the selection does not outlive one share.
     */
    void shareSelectedCards() {
        String shareInfoStrs = "";
        for (int i = 0; i < cardAdapter.persons.size(); i++) {
            if (cardAdapter.persons.get(i).isSelected()) {
                shareInfoStrs =  shareInfoStrs
                                + cardAdapter.persons.get(i).getPersonName() + "\n"
                                + ImageFileUtils.nullToEmpty(cardAdapter.persons.get(i).getPersonPosition()) + "\n"
                                + ImageFileUtils.nullToEmpty(cardAdapter.persons.get(i).getCompanyName()) + "\n"
                                + ImageFileUtils.nullToEmpty(cardAdapter.persons.get(i).getPostcode()) + "\n"
                                + ImageFileUtils.nullToEmpty(cardAdapter.persons.get(i).getMobilePhone()) + "\n"
                                + ImageFileUtils.nullToEmpty(cardAdapter.persons.get(i).getWorkPhone()) + "\n"
                                + ImageFileUtils.nullToEmpty(cardAdapter.persons.get(i).getFax()) + "\n"
                                + ImageFileUtils.nullToEmpty(cardAdapter.persons.get(i).getCompanyAddress()) + "\n"
                                + ImageFileUtils.nullToEmpty(cardAdapter.persons.get(i).getWebpageUrl()) + "\n";
            }
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareInfoStrs);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "分享到...."));
        PersonListAdapter.editMode = false;
        cardAdapter.setAllChecked(false);
        cardListView.setAdapter(cardAdapter);
        tabLayout.startAnimation(hiddenTabAnim);
    }

    /**
     * EasyPermissions calls this annotated method again once every permission in request 123 is
     * granted, so the camera opens without a second tap.
     */
    @AfterPermissionGranted(permissionRequestCode)
    void requestCameraPermission() {
        // Have permission, do the thing!
        if (EasyPermissions.hasPermissions(this, permissions)) {
            openCamera();
        } else {
            // Ask for the permissions
            EasyPermissions.requestPermissions(this, "需要相机权限", permissionRequestCode, permissions);
        }
    }

    /**
     * Stores page index 0 so that the onStart after returning shows the card page. The camera
     * result comes back as CAMERA_IMPORT_REQUEST.
     */
    void openCamera() {
        PreferenceUtils.putInt(this, "index", 0);
        PersonListAdapter.editMode = false;
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, CAMERA_IMPORT_REQUEST);
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Path of the image handed to the recognizer. The request-8 result builds the "_cut.jpg" path
     * from it.
     */
    String savedImageName = "";

    /**
     * Dispatches on the request code. 10 is a picked gallery image sent to the external
     * recognizer, and 8 is that recognizer's answer. 1000 and a return from the settings screen
     * open the camera, while 100 and 101 carry images for import.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 10) {
            Uri selectedImage = data.getData();
            String path = ImageFileUtils.getPathFromUri(getApplicationContext(), selectedImage);
            // The extension check is case-sensitive: "b.jpeg" passes, while "b.JPG" and "b.png"
            // fall through to the wrong-picture toast.
            if (path.lastIndexOf(".") > 0
                    && (path.substring(path.lastIndexOf("."), path.length()).equals(".jpg") ||
                    path.substring(path.lastIndexOf("."), path.length()).equals(".jpeg"))
                    ) {
                Matrix matrix = new Matrix();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // Sampling by 2 halves each side, so a 4000×3000 file decodes as 2000×1500 and
                // uses a quarter of the memory.
                options.inSampleSize = 2;
                pickedBitmap = BitmapFactory.decodeFile(path, options);

                if (pickedBitmap == null) {
                    Toast.makeText(getApplicationContext(), "图片损坏或格式不正确!", Toast.LENGTH_SHORT).show();
                } else {
                    // Portrait and square pictures get a 270-degree turn. The matrix is applied
                    // only in the large-picture branch below.
                    if (pickedBitmap.getWidth() <= pickedBitmap.getHeight()) {
                        matrix.postRotate(270);
                    }

                    // The size check uses the decoded sizes, so a 1500×2000 portrait passes.
                    // Smaller pictures are given to the recognizer by their original path.
                    if (pickedBitmap.getWidth() >= 1024 && pickedBitmap.getHeight() >= 768) {
                        // On the one device model named in this check, the rotated copy is
                        // skipped, but the picture is still saved as a new file.
                        if (!Build.MODEL.equals("GT-N7102")) {
                            try {
                                pickedBitmap = Bitmap.createBitmap(pickedBitmap, 0,
                                        0, pickedBitmap.getWidth(), pickedBitmap.getHeight(), matrix, true);
                            } catch (Exception | OutOfMemoryError e) {
                                System.gc();
                                pickedBitmap = Bitmap.createBitmap(pickedBitmap, 0,
                                        0, pickedBitmap.getWidth(), pickedBitmap.getHeight(), matrix, true);
                            }
                        }
                        File baseDirectory = new File(CameraActivity.imageDir);
                        if (!baseDirectory.exists()) {
                            baseDirectory.mkdirs();
                        }
                        savedImageName = CameraActivity.imageDir + CameraActivity.currentTimeString() + ".jpg";
                        try (BufferedOutputStream photoStream = new BufferedOutputStream(
                                new FileOutputStream(savedImageName))) {
                            // compress reports failure by returning false, so that is turned into
                            // an exception and the fallback below takes over.
                            if (!pickedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, photoStream)) {
                                throw new java.io.IOException("JPEG not written: " + savedImageName);
                            }
                            photoStream.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Without a whole copy the recognizer reads the picked file itself, as
                            // it does for smaller pictures.
                            savedImageName = path;
                        }
                    } else {
                        savedImageName = path;
                    }
                    // The bitmap is released before launching the recognizer, which reads the file
                    // at savedImageName.
                    if (pickedBitmap != null) {
                        if (!pickedBitmap.isRecycled()) {
                            pickedBitmap.recycle();
                            System.gc();
                        }
                        pickedBitmap = null;
                    }
                    // Launches the recognizer through the implicit action "kernel.vicard", with
                    // the file path and return options in the extras. When nothing handles that
                    // action, startActivityForResult throws and a toast names the missing program.
                    try {
                        Intent intentEntryAuto = new Intent("kernel.vicard");
                        Bundle entryShareBundle = new Bundle();
                        entryShareBundle.putString("cls", "checkauto.com.BucardRunner");
                        entryShareBundle.putString("lpFileName", savedImageName);
                        entryShareBundle.putInt("byteDataType", 2);
                        entryShareBundle.putString("returntype", "withvalue");
                        intentEntryAuto.putExtras(entryShareBundle);
                        startActivityForResult(intentEntryAuto, 8);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(noFoundPrograme) + "kernel.bucard",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(improtTextId),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == RESULT_OK && requestCode == 8) {
            // The result bundle is passed on to the edit screen as "RecogValue". selectPath swaps
            // the extension for "_cut.jpg", so "/x/123.jpg" becomes "/x/123_cut.jpg". This
            // activity finishes before the edit screen starts.
            Bundle bundle = data.getBundleExtra("GetRecogResult");
            Intent photoIntent = new Intent(this, CardInfosEditActivity.class);
            PreferenceUtils.putString(getApplicationContext(), "flag", "PersonalMainActivityImportRecog");
            PreferenceUtils.putString(getApplicationContext(), "selectPath", savedImageName.substring(0, savedImageName.lastIndexOf(".")) + "_cut.jpg");
            Isselect = true;
            photoIntent.putExtra("RecogValue", bundle);
            finish();
            startActivity(photoIntent);
            overridePendingTransition(enterAnim, exitAnim);
        } else if (requestCode == 1000) {//permission
            PreferenceUtils.putInt(this, "index", 0);
            PersonListAdapter.editMode = false;
            Intent intent = new Intent(this, CameraActivity.class);
            startActivityForResult(intent, CAMERA_IMPORT_REQUEST);
            overridePendingTransition(enterAnim, exitAnim);
        } else if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE&&EasyPermissions.hasPermissions(this, permissions)) {
            openCamera();
        }else if((resultCode == RESULT_OK && requestCode == FOLDER_GET_REQUEST)||(resultCode == RESULT_OK && requestCode == CAMERA_IMPORT_REQUEST)){
            if (data != null) {
                readImportIntent(data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int flag1 = 0;


    /**
     * One handler serves many views. While recognition runs, every click only shows the wait
     * toast. Otherwise the view is matched first by id and then by identity. selectedCards is
     * final so the delete dialog callback can read it.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        final List<Card> selectedCards = new ArrayList<>();
        int i;
        Toast toast = null;
        if (isRecognizing) {
            toast = Toast.makeText(getApplicationContext(), "正在识别中，请稍候.........", Toast.LENGTH_LONG);
            toast.show();
        } else if (v.getId() == tapicId) {
            requestCameraPermission();
        } else if (v.getId() == R.id.iv_vicard_personal_search) {
            // Opening the search narrows the group label to 15% of the width to make room for the
            // search box.
            searchButton.setVisibility(View.GONE);
            searchContent.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams paramst_t = new RelativeLayout.LayoutParams((int) (screenWidth * 0.15), (int) (screenHeight * 0.08));
            paramst_t.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            paramst_t.leftMargin = (int) (screenWidth * 0.02);
            sortNameText.setLayoutParams(paramst_t);
        } else if (v.getId() == deleteTabId) {//删除
            // This local flag1 hides the field of the same name and only records whether anything
            // is selected. selectedCards keeps the selected cards for the dialog callback.
            int flag1 = 0;
            for (i = 0; i < cardAdapter.persons.size(); i++) {
                if (cardAdapter.persons.get(i).isSelected()) {
                    flag1 = 1;
                    selectedCards.add(cardAdapter.persons.get(i));
                }
            }
            if (flag1 != 0) {
                DeleteDialog dialog = new DeleteDialog();
                dialog.show(getFragmentManager(), "delete_dialog");
                dialog.setListener(new DeleteDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(View view) {
                        List<Card> keptCards = new ArrayList<Card>();
                        // Only the selected cards are passed here, and the list that stays on
                        // screen is then rebuilt from the unselected ones.
                        CardDatabase.deleteCards(getApplicationContext(), selectedCards);
                        for (Card card : cardAdapter.persons) {
                            if (!card.isSelected()) {
                                keptCards.add(card);
                            }
                        }
                        setCards(keptCards);
                        // The banner stays only while a remaining card is still flagged unsaved.
                        if (hasUnsavedCard(keptCards) == 0) {
                            hideSaveToast();
                        } else {
                            showSaveToast();
                        }
                        // Leaving edit mode, clearing the checks and hiding the action bar matches
                        // what shareSelectedCards does.
                        PersonListAdapter.editMode = false;
                        cardAdapter.persons.clear();
                        cardAdapter.persons = keptCards;
                        cardAdapter.setAllChecked(false);
                        cardListView.setAdapter(cardAdapter);
                        tabLayout.startAnimation(hiddenTabAnim);
                    }
                });
            } else {
                toast = Toast.makeText(getApplicationContext(), getString(chooseDataTextId), Toast.LENGTH_SHORT);
                toast.show();
            }

        } else if (v.getId() == shareTabId) {
            // Sharing needs at least one selected card; otherwise a toast asks the user to choose.
            int flag = 0;
            for (i = 0; i < cardAdapter.persons.size(); i++) {
                if (cardAdapter.persons.get(i).isSelected()) {
                    flag = 1;
                }
            }
            if (flag != 0) {
                shareSelectedCards();
            } else {
                toast = Toast.makeText(getApplicationContext(), getString(chooseDataTextId), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (v.getId() == messageTabId) {//批量导出
            int flag = 0;
            for (i = 0; i < cardAdapter.persons.size(); i++) {
                if (cardAdapter.persons.get(i).isSelected()) {
                    flag = 1;
                }
            }
            // Export runs as a CardTransferTask over the shown list, with the action bar, adapter,
            // list view and ring bar passed in. Any exception from starting it is caught with no
            // message.
            if (flag != 0) {
                try {
                    new CardTransferTask(PersonalMainActivity.this, "export", cardAdapter.persons, tabLayout, cardAdapter, cardListView, progressBar).execute(new String[]{""});
                } catch (Exception e) {
                }
            } else {
                toast = Toast.makeText(getApplicationContext(), getString(chooseDataTextId), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (v.getId() == groupTabId) {//创建分组
            int flag = 0;
            for (i = 0; i < cardAdapter.persons.size(); i++) {
                if (cardAdapter.persons.get(i).isSelected()) {
                    flag = 1;
                }
            }
            if (flag != 0) {
                openAddGroup();
            } else {
                toast = Toast.makeText(getApplicationContext(), getString(chooseDataTextId), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (v.getId() == R.id.tv_vicard_personal_seleteall) {
            // The label text is the state: while it reads "select all", a tap checks every row and
            // switches the label to its opposite.
            if (seleteAll.getText().equals(getString(R.string.seleteall))) {
                seleteAll.setText(getString(R.string.noseleteall));
                cardAdapter.setAllChecked(true);
            } else {
                seleteAll.setText(getString(R.string.seleteall));
                cardAdapter.setAllChecked(false);
            }
            cardListView.setAdapter(cardAdapter);
        } else if (v.getId() == R.id.tv_vicard_me_personal_cancel_selete) {
            // Cancel leaves edit mode, unchecks every row and slides the normal tab bar back in.
            PersonListAdapter.editMode = false;
            cardAdapter.setAllChecked(false);
            cardListView.setAdapter(cardAdapter);
            tabMenu.startAnimation(hiddenTabAnim);
        } else if (v.getId() == mulChooserId) {
            // Positions follow gridIocons: 0 enters edit mode, 1 opens the folder picker whose
            // result is FOLDER_GET_REQUEST, and 2 opens the sort dialog. The popup is dismissed
            // after any position.
            AnchoredListPopup.PositionSelectListener listener = new AnchoredListPopup.PositionSelectListener() {
                @Override
                public void onPositionSelected(int pos) {
                    switch (pos) {
                        case 0:
                            PersonListAdapter.editMode = true;
                            tabMenu.startAnimation(showTabAnim);
                            cardListView.setAdapter(cardAdapter);
                            break;
                        case 1:
                            Intent folderIntent = new Intent(PersonalMainActivity.this, FloderActivity.class);
                            startActivityForResult(folderIntent, FOLDER_GET_REQUEST);
                            overridePendingTransition(enterAnim, exitAnim);
                            break;
                        case 2:
                            final SortDialog sortDialog = new SortDialog();
                            sortDialog.setSortType(PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3));
                            sortDialog.show(getFragmentManager(), "sortdialog");
                            sortDialog.setListener(new SortDialog.OnSortListener() {
                                @Override
                                public void onSortSelected(int type) {
                                    // The new type is stored first, because the sort and the new
                                    // adapter both read it back. Only the list shown on screen is
                                    // sorted, which may be a search result.
                                    PreferenceUtils.putInt(getApplicationContext(), "sortIndex", type);
                                    if (type != 3) {
                                        letterListView.setVisibility(View.VISIBLE);
                                        cards = sortCards(PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3), cardAdapter.persons);
                                    } else {
                                        letterListView.setVisibility(View.GONE);
                                        cards = sortByDateDesc(cardAdapter.persons);
                                    }
                                    cardAdapter = new PersonListAdapter(PersonalMainActivity.this,
                                            cards,
                                            screenWidth,
                                            screenHeight,
                                            PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3));
                                    cardListView.setAdapter(cardAdapter);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    menuPopup.dismiss();
                }
            };
            // toggle anchors the new popup at the tapped icon.
            menuPopup = new AnchoredListPopup(this, listener, gridIocons, screenWidth, screenHeight);
            menuPopup.toggle(v);
        } else if (v == linerlayout_vicard_sortname) {
            // The group screen opens from the sort row only outside edit mode.
            if (!PersonListAdapter.editMode) {
                startActivity(new Intent(this, GroupManageActivity.class));
                overridePendingTransition(enterAnim, exitAnim);
            }
        } else if (v == sortNameText) {
            return;
        } else if (v == im_save_clean) {
            // Only hides the banner. The cards stay unsaved, so the next load with unsaved cards
            // shows it again.
            hideSaveToast();
        } else if (v == vicard_main_show_save_Toast) {
            // The same dialog in save mode asks to confirm saving all unsaved cards.
            final DeleteDialog dialog = new DeleteDialog();
            dialog.setSaveMode(true);//置为保存模式
            dialog.show(getFragmentManager(), "delete_dialog");
            dialog.setListener(new DeleteDialog.OnConfirmListener() {
                @Override
                public void onConfirm(final View view) {
                    // Only cards still flagged unsaved are handled. With none, the banner is just
                    // hidden.
                    final List<Card> toSavedCards = new ArrayList<Card>();
                    for (Card card : cardAdapter.persons) {
                        if (card.isUnsaved())
                            toSavedCards.add(card);
                    }

                    if (toSavedCards.size() <= 0){
                        hideSaveToast();
                        return;
                    }

                    // Mode 1 keeps the layout's own text. The ring's maximum is the number of
                    // cards to save.
                    showProgressDialog(view, 1);
                    progressDialog.show();
                    progressBar.setMax(toSavedCards.size());

                    // The task runs the loop in the background. Progress is published before each
                    // card is marked, so 3 cards report 1, 2 and 3.
                    final CardAsyncTask task = new CardAsyncTask<>(toSavedCards);
                    task.setCallback(new CardAsyncTask.Callback<Void, Integer, Void>() {


                        @Override
                        public Void runInBackground(List<Card> list, Void... parmam) {
                            for (int m = 0; m < list.size(); m++) {
                                task.publish(new Integer[]{m + 1});
                                // The card id is the same value the detail screen receives.
                                CardDatabase.markCardSaved(getApplicationContext(), list.get(m).getCardId());

                            }
                            return null;
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onError(Exception e) {
                        }

                        @Override
                        public void onSuccess(Void result) {
                            // On success every shown card loses its unsaved flag, and the list is
                            // rebuilt without the banner.
                            hideSaveToast();
                            // Clears the flag on every shown card; set puts the same object back
                            // at its index.
                            for (int i = 0; i < cardAdapter.persons.size(); i++) {
                                Card card = cardAdapter.persons.get(i);
                                card.setUnsaved(false);
                                cardAdapter.persons.set(i, card);
                            }
                            cardListView.setAdapter(cardAdapter);
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onProgress(Integer... values) {
                            // values[0] is the running count from publish, compared against the
                            // maximum set above.
                            progressBar.setProgress(values[0]);
                        }
                    });

                    task.execute(new Void[0]);
                }
            });
        }
    }

    /**
     * The window feature and flags are set before setContentView, which Android requires for
     * requestWindowFeature. The screen size is measured before any view is sized from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 图片加载器只初始化一次，相册和预览界面都用它显示图片
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The diagonal is sqrt((w/xdpi)² + (h/ydpi)²). Example: 1080×1920 at 400 dpi gives 2.7 and
        // 4.8 inches, so about 5.51.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        screenSizeInches = Math.sqrt(x + y);// 屏幕尺寸
        int layout = getResources().getIdentifier("activtiy_personal_main", "layout", getPackageName());
        enterAnim = getResources().getIdentifier("push_right_in", "anim", getPackageName());
        exitAnim = getResources().getIdentifier("push_right_out", "anim", getPackageName());
        setContentView(layout);
        // The keyboard adjuster is attached only when the device has a navigation bar.
        if (KeyboardLayoutAdjuster.hasNavigationBar(this)) {
            KeyboardLayoutAdjuster.attach(findViewById(android.R.id.content));
        }
        getResources().getIdentifier("cb_vicard_infos", "id", getPackageName());
        int userNameId = getResources().getIdentifier("userName", "string", getPackageName());
        int companyId = getResources().getIdentifier("company", "string", getPackageName());
        int timeId = getResources().getIdentifier("time", "string", getPackageName());
        all = getResources().getIdentifier("all", "string", getPackageName());
        title[0] = getString(userNameId);
        title[1] = getString(companyId);
        title[2] = getString(timeId);

        // Statics outlive the activity within the process, so a new instance starts with no
        // pending images and no edit mode.
        recogImages = null;

        recogIndex = -1;
        PersonListAdapter.editMode = false;
        // initTabs must come after setContentView, because it finds views in the activity layout,
        // including the pager used below.
        initTabs();
        LayoutInflater inflater = LayoutInflater.from(this);
        int cardPageId = getResources().getIdentifier("activity_vicard_personal_main", "layout", getPackageName());
        int mePageId = getResources().getIdentifier("activity_me_personal_main", "layout", getPackageName());
        vicardPage = inflater.inflate(cardPageId, null);
        mePage = inflater.inflate(mePageId, null);
        final List<View> pages = new ArrayList<View>();
        pages.add(vicardPage);
        pages.add(mePage);
        // The two pages are fixed views kept in a list. Each instantiate adds the page to the
        // pager and returns the view itself as the key, which is why isViewFromObject compares
        // identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pages.get(position));
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }

            @Override
            public void finishUpdate(View container) {
            }

            @Override
            public Parcelable saveState() {
                return null;
            }

            @Override
            public void startUpdate(View container) {
            }

        });
        importRecog = false;
        // Builds a dialog but does not show it, so onResume has one to dismiss in its normal path.
        showProgressDialog(vicardPage, 0);//recog

        ActivityStack.getInstance().exclude(CameraActivity.class);
    }

    /**
     * Clears the batch flag so the next launch takes the normal load path in onResume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cardAdapter = null;
        PreferenceUtils.putBoolean(getApplicationContext(), "intent_isBatch", false);
    }

    private boolean isQuit = false;
    private Timer timer = new Timer();

    /**
     * In edit mode, Back only leaves edit mode. Otherwise the first press shows a toast and arms a
     * 2-second timer, and a second press within that time quits. Every key event is reported as
     * handled, so the default Back handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            if (PersonListAdapter.editMode) {
                PersonListAdapter.editMode = false;
                cardAdapter.setAllChecked(false);
                cardListView.setAdapter(cardAdapter);
                tabLayout.startAnimation(hiddenTabAnim);
            } else {
                if (!isQuit) {
                    isQuit = true;
                    Toast.makeText(getBaseContext(),
                            "再按一次退出", 2000).show();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            isQuit = false;
                        }
                    };
                    // The timer thread resets isQuit after 2000 ms, which ends the double-press
                    // window.
                    timer.schedule(task, 2000);
                } else {
                    importRecog = false;
                    isRecognizing = false;
                    if (recogIndex != -1) {
                        // Deletes the image files not yet recognised. Example: with 5 images and
                        // recogIndex 2, files 2, 3 and 4 are removed.
                        for (int i = recogIndex; i < recogImages.size(); i++) {
                            FileUtils.deleteFile(recogImages.get(i).getPath());
                        }
                    }
                    recogIndex = -1;
                    PersonListAdapter.editMode = false;
                    // The adapter's list is static, so it is emptied before the activity finishes.
                    PersonListAdapter.persons.clear();
                    finish();
                }
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * When a permission is permanently denied, the app settings dialog opens. Its return arrives
     * in onActivityResult with DEFAULT_SETTINGS_REQ_CODE, and the camera opens there if both
     * permissions are now granted.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                    .setTitle("必需权限")
                    .build()
                    .show();
        } else {
            EasyPermissions.hasPermissions(this, permissions);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    /**
     * Passes the result to EasyPermissions, which calls the granted and denied callbacks and the
     * annotated requestCameraPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The normal path runs when no batch flag is set and no recognition position is held. It loads
     * on a worker thread, then moves to the main thread through message 101. The other path
     * handles pending or running recognition on the main thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (!PreferenceUtils.getBoolean2(getApplicationContext(), "intent_isBatch", false) && recogIndex <= -1) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // load and sort the cards off the main thread, then refresh the list through the handler
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A stored group equal to the "all" string loads every card; any other value
                    // loads only that group's cards.
                    if (PreferenceUtils.getString2(getApplicationContext(), "chooseredItem", getString(all)).equals(getString(all))) {
                        cards = CardDatabase.loadAllCards(getApplicationContext());
                    } else {
                        cards = CardDatabase.loadCardsByGroup(getApplicationContext(), PreferenceUtils.getString2(getApplicationContext(), "chooseredItem", getString(all)));
                    }
                    if (PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3) != 3) {
                        cards = sortCards(PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3), cards);
                    } else {
                        cards = sortByDateDesc(cards);
                    }
                    // The unsaved check is done on the worker thread and travels in arg1, so
                    // handler case 101 can show or hide the banner.
                    int selected = hasUnsavedCard(cards);
                    Message message = new Message();
                    message.arg1 = selected;
                    message.what = 101;
                    handler.sendMessage(message);
                }
            }).start();
        } else {
            // The batch flag is read only once: it is cleared so the next resume takes the normal
            // path.
            PreferenceUtils.putBoolean(getApplicationContext(), "intent_isBatch", false);
            // A new run starts only when none is in progress and images are waiting; an empty list
            // just hides the banner.
            if (!isRecognizing && recogImages!=null) {
                if (recogImages.size() > 0) {
                    showSaveToast();
                    // The progress dialog is shown only for a fresh run, with its maximum set to
                    // the number of images.
                    if (recogIndex <= -1) {
                        showProgressDialog(vicardPage, 0);
                        progressDialog.show();
                        progressBar.setMax(recogImages.size());
                    }
                } else {
                    hideSaveToast();
                }
                if (PreferenceUtils.getString2(getApplicationContext(), "chooseredItem", getString(all)).equals(getString(all))) {
                    cards = CardDatabase.loadAllCards(getApplicationContext());
                } else {
                    cards = CardDatabase.loadCardsByGroup(getApplicationContext(), PreferenceUtils.getString2(getApplicationContext(), "chooseredItem", getString(all)));
                }
                importCards.clear();
                // One placeholder card is made per image after recogIndex, built from last to
                // first and inserted at the top. With 3 images and recogIndex -1, that gives cards
                // for images 2, 1, 0. Each is flagged unsaved, keeps the image path as its
                // imagePath, has no picture and carries a date-only note.
                for (int i = recogImages.size() - 1; i > recogIndex; i--) {
                    Card card = new Card();
                    card.setUnsavedState(true);
                    card.setImagePath(recogImages.get(i).getPath());
                    imgbyte = null;
                    card.setPicBytes(imgbyte);
                    card.setCreateDate(currentTimestamp(1));
                    importCards.add(card);
                }

                // Placeholders go in front of the stored cards before the sort, so they share the
                // normal ordering rules.
                cards.addAll(0, importCards);
                if (PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3) != 3) {
                    cards = sortCards(PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3), cards);
                    letterListView.setVisibility(View.VISIBLE);
                } else {
                    cards = sortByDateDesc(cards);
                    letterListView.setVisibility(View.GONE);
                }
                cardAdapter = new PersonListAdapter(
                        this,
                        cards,
                        screenWidth,
                        screenHeight,
                        PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3));
                cardListView.setAdapter(cardAdapter);
                // Handler case 100 may have set cachedCards to null, so it is recreated before it
                // is filled.
                if (cachedCards == null) {
                    cachedCards = new ArrayList<>();
                }
                cachedCards.clear();

                // Only references are copied, so later changes to a card object show in both
                // lists.
                for (int i = 0; i < cards.size(); i++) {
                    Card m = cards.get(i);
                    cachedCards.add(m);
                }

                // The recognizer gets the list and this handler, and its messages drive case 100.
                // onStop stops it.
                recognizer = new CardRecognizer(PersonalMainActivity.this, false, cards, handler);
                recognizer.start();
            } else {
                // Reached while recognition is still running or when no images are pending. The
                // banner is shown in both cases.
                showSaveToast();
                // With recogImages null, the list is rebuilt from the database. Otherwise the
                // adapter is simply pointed at cachedCards.
                if (recogImages == null) {
                    if (PreferenceUtils.getString2(getApplicationContext(), "chooseredItem", getString(all)).equals(getString(all))) {
                        cards = CardDatabase.loadAllCards(getApplicationContext());
                    } else {
                        cards = CardDatabase.loadCardsByGroup(getApplicationContext(), PreferenceUtils.getString2(getApplicationContext(), "chooseredItem", getString(all)));
                    }

                    if (PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3) != 3) {
                        cards = sortCards(PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3), cards);
                        letterListView.setVisibility(View.VISIBLE);
                    } else {
                        cards = sortByDateDesc(cards);
                        letterListView.setVisibility(View.GONE);
                    }
                    // With no pending images, the position is reset so the next resume takes the
                    // normal path.
                    recogIndex = -1;
                    cardAdapter = new PersonListAdapter(getApplicationContext(), cards, screenWidth, screenHeight, PreferenceUtils.getInt2(getApplicationContext(), "sortIndex", 3));
                    cardListView.setAdapter(cardAdapter);
                } else {
                    // While images are still pending, the adapter goes back to the snapshot taken
                    // when recognition started.
                    cardAdapter.persons = cachedCards;
                    cardAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Runs before each onResume. It reloads both tab animations and their end listeners, seeds a
     * default group on first use, and clears cards until onResume reloads them. It also rebuilds
     * the popup entries, rebuilds both page lists and restores the stored page.
     */
    @Override
    protected void onStart() {
        super.onStart();
        int hiddenTabId = getResources().getIdentifier("anim_hidden_tab", "anim", getPackageName());
        showTabAnim = AnimationUtils.loadAnimation(this, getResources().getIdentifier("anim_show_tab", "anim", getPackageName()));
        hiddenTabAnim = AnimationUtils.loadAnimation(this, hiddenTabId);
        hiddenTabAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the hide animation, the normal tab bar and title return and the select-all
                // label is reset.
                tabMenu.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
                multiSelectTitle.setVisibility(View.GONE);
                seleteAll.setText(R.string.seleteall);
                normalTitle.setVisibility(View.VISIBLE);
            }
        });
        showTabAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the show animation, the edit action bar and the multi-select title replace
                // the normal bar and title.
                tabMenu.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                multiSelectTitle.setVisibility(View.VISIBLE);
                normalTitle.setVisibility(View.GONE);
            }
        });
        // The default is true, so the default group is created only on the first start and the
        // flag then stays false.
        if (PreferenceUtils.getBoolean2(getApplicationContext(), "isFirstUseProgram", true)) {
            CardDatabase.ensureDefaultGroup(getApplicationContext());
            PreferenceUtils.putBoolean(getApplicationContext(), "isFirstUseProgram", false);
        }

        new DbManager(getApplicationContext(), CardDatabase.DATABASE_NAME, CardDatabase.DATABASE_VERSION);
        cards.clear();
        gridIocons.clear();
        gridIocons.add(new NamedIcon(getApplicationContext(), "多选", R.drawable.mulit));
        gridIocons.add(new NamedIcon(getApplicationContext(), "导入识别", R.drawable.import_rec));
        gridIocons.add(new NamedIcon(getApplicationContext(), "排序", R.drawable.sort_type));

        initCardList();
        initSettingList();
        // The page comes from the "index" preference, written by the tab listener and by
        // openCamera.
        viewPager.setCurrentItem(PreferenceUtils.getInt2(this, "index", 0));
        if (PreferenceUtils.getInt2(this, "index", 0) == 1) {
            meTab.setBackgroundResource(settingTabPressedRes);
            vicardTab.setBackgroundResource(vicardTabNormalRes);
        } else if (PreferenceUtils.getInt2(this, "index", 0) == 0) {
            vicardTab.setBackgroundResource(vicardTabPressedRes);
            meTab.setBackgroundResource(settingTabNormalRes);
        }
    }

    @Override
    protected void onStop() {
        // Stops recognition whenever the screen leaves the foreground.
        if (recognizer != null)
            recognizer.stop();
        super.onStop();
    }

    /**
     * Fills the settings page with three rows. Click positions 0, 1 and 2 open settings, feedback
     * and about, matching the order of settingItems.
     */
    private void initSettingList() {
        int feedbackId = getResources().getIdentifier("feedback", "string", getPackageName());
        int aboutId = getResources().getIdentifier("about", "string", getPackageName());
        int id = getResources().getIdentifier("listview_personal_manage", "id", getPackageName());

        settingList = (ListView) mePage.findViewById(id);
        settingTitle = (RelativeLayout) mePage.findViewById(R.id.setting_title);
        settingTitleText = (TextView) mePage.findViewById(R.id.setting_title_tv);

        // The settings title is 8% of the height, the same as the card page titles.
        final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.08));
        p.topMargin = 0;
        settingTitle.setLayoutParams(p);

        RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.08));
        p3.addRule(RelativeLayout.CENTER_IN_PARENT);
        settingTitleText.setLayoutParams(p3);
        settingTitleText.setGravity(Gravity.CENTER);

        settingItems.clear();
        settingItems.add("设置");
        settingItems.add(getString(feedbackId));
        settingItems.add(getString(aboutId));

        settingAdapter = new PersonalManageCenterAdapter(getApplicationContext(), settingItems, null, screenWidth, screenHeight);
        RelativeLayout.LayoutParams paramsList = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.92));
        paramsList.topMargin = (int) (screenHeight * 0.1);
        settingList.setLayoutParams(paramsList);
        settingList.setAdapter(settingAdapter);
        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                switch (index) {
                    case 1:
                        Intent intent = new Intent(PersonalMainActivity.this, FeedBackActivity.class);//反馈建议
                        startActivity(intent);
                        overridePendingTransition(enterAnim, exitAnim);
                        break;
                    case 0:
                        intent = new Intent(PersonalMainActivity.this, SettingActivity.class);
                        startActivity(intent);
                        overridePendingTransition(enterAnim, exitAnim);
                        break;
                    case 2://about
                        intent = new Intent(PersonalMainActivity.this, AboutActivity.class);
                        startActivity(intent);
                        overridePendingTransition(enterAnim, exitAnim);

                        break;
                }
            }
        });
    }

    /**
     * index selects the pager page and is saved to "index", so onStart restores the same page.
     * Taps are blocked while recognition runs.
     */
    public class TabClickListener implements View.OnClickListener {

        private int index = 0;

        public TabClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            if (isRecognizing) {
                Toast.makeText(getApplicationContext(), "正在识别中，请稍候.........", Toast.LENGTH_LONG).show();
            } else {
                viewPager.setCurrentItem(index);
                PreferenceUtils.putInt(PersonalMainActivity.this, "index", index);
                if (index == 1) {
                    meTab.setBackgroundResource(settingTabPressedRes);
                    vicardTab.setBackgroundResource(vicardTabNormalRes);
                } else if (index == 0) {
                    vicardTab.setBackgroundResource(vicardTabPressedRes);
                    meTab.setBackgroundResource(settingTabNormalRes);
                }
            }
        }

    }

}
