/*
 * Shows a business-card image above an editable list of labelled lines, and saves the edited lines
 * either to an existing card or as a new card. onCreate builds the lines from one of two sources:
 * a recognition bundle plus the image file at the stored selectPath, or a serialized Card.
 * initViews then sizes the layout from the screen and the image, and an EditCardInfosAdapter shows
 * the lines. On save, collectFields folds the adapter's lines into per-field arrays whose values
 * are joined with "==", with matching bound strings, and onClick hands them to CardDatabase and,
 * if the user chose it, to the contacts store. The stored "flag" preference decides both the save
 * path and the screen that exit and save go to next, and a layout listener resizes the image and
 * list when the soft keyboard opens or closes.
 */
package com.lorlatec.vicard.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlatec.vicard.adapter.EditCardInfosAdapter;
import com.lorlatec.vicard.model.Card;
import com.lorlatec.vicard.model.Line;
import com.lorlatec.vicard.utils.ActivityStack;
import com.lorlatec.vicard.utils.AppUtils;
import com.lorlatec.vicard.utils.CardDatabase;
import com.lorlatec.vicard.utils.DbManager;
import com.lorlatec.vicard.utils.FileUtils;
import com.lorlatec.vicard.utils.ImageFileUtils;
import com.lorlatec.vicard.utils.PreferenceUtils;
import com.lorlatec.vicard.utils.SqlStatements;
import com.lorlatec.vicard.view.ZoomImageView;
import com.sinosecu.vicard.activity.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all edit state in fields that collectFields, onClick and exit share, so collectFields must
 * run before the arrays or the joined strings are read.
 */
public
class CardInfosEditActivity extends VicardBaseActivity implements
        View.OnClickListener {


    /**
     * Animation ids resolved by name in init_id and passed to overridePendingTransition after each
     * finish in exit and onClick.
     */
    private int slideInAnimId, slideOutAnimId;
    /**
     * Built only on first use in onClick's insert-contact branch, then reused for later saves on
     * the same screen.
     */
    private DbManager dbHelper;
    /**
     * Owns the lines while they are edited; collectFields reads them back through getLines(), so
     * what the list holds at save time is what gets stored.
     */
    private EditCardInfosAdapter lineAdapter;
    /**
     * Options applied when initViews decodes picBytes; the flags are set just before that decode.
     */
    private BitmapFactory.Options opts = new BitmapFactory.Options();
    /**
     * Decoded from picBytes in initViews, shown in the zoom view and handed to the adapter;
     * onDestroy recycles it.
     */
    private Bitmap bitmap;
    public static boolean keyboardShown = false;
    private Card card;
    private Intent intent;
    private Bundle RecogValueBundle;
    /**
     * Set from ReturnLPFileName only on the recognition path; exit and save delete this file when
     * PersonalMainActivity.Isselect is true and the flag is not PersonalMainActivityImportRecog.
     */
    private String lpFileName = "";
    /**
     * Both stay 0 on the recognition path; only the serialized-card path sets them, and the update
     * branch of onClick uses cardId to address the stored card.
     */
    private int cardId = 0, contactId = 0;
    private ImageView cancel;
    private Button save;
    private TextView card_edit_title;
    private ListView listView;
    /**
     * Cleared in onCreate and then, on the card path, replaced by the card's label and value
     * lists, which pair with rects by index.
     */
    public List<String> keys = new ArrayList<>();
    public List<String> values = new ArrayList<>();
    private byte[] picBytes;
    private ZoomImageView im_vicard_pic;
    private RelativeLayout details_info_layout;
    private RelativeLayout root_container;
    private RelativeLayout rl_listEdit;
    private RelativeLayout.LayoutParams params;
    private RelativeLayout.LayoutParams rl_param;
    private ImageView devide;
    /**
     * View ids looked up by name; onClick tells cancel and save apart by comparing the clicked
     * view's id with cancelId and saveId.
     */
    private int cancelId, saveId, pic_id, details_info_layout_id;
    /**
     * String resource ids for the field labels, set by init_id; a line's text is compared with
     * getString of these ids to decide which field it fills.
     */
    private int add, info, workphone, mobilephone, email, name, company_position, company_name, address, postcode, webpage, fax;
    /**
     * Screen size in pixels from DisplayMetrics, the base for every size computed in initViews and
     * in the layout listener.
     */
    private int sWidth, sHeight;
    /**
     * Bounds per line from the card; collectFields reads each entry as four ints.
     */
    private List<int[]> rects = new ArrayList<>();
    /**
     * Lines given to the adapter, filled from whichever source onCreate uses.
     */
    private List<Line> recoglist = new ArrayList<>();
    /**
     * Image height once scaled to the screen width; computed in initViews and passed to the
     * adapter.
     */
    private int scaledHeight;
    /**
     * Slots filled by collectFields: nameArr 0 name, 1 position, 2 company; addressArr 1 address, 2
     * postcode (slot 0 is not written here); mobileArr 0 mobile, 1 work phone.
     */
    private String[] nameArr = new String[3];
    private String[] addressArr = new String[3];
    private String[] mobileArr = new String[2];
    private String[] faxArr = new String[1];
    private String[] emailArr = new String[1];
    private String[] webArr = new String[1];
    /**
     * Bounds per field, filled by collectFields: 0 name, 1 position, 2 company, 3 address, 4 postcode,
     * 5 email, 6 fax, 7 mobile phone, 8 work phone, 9 web page.
     */
    private String[] pt = new String[10];
    /**
     * Rebuilt on each save from the seven arrays; the initial capacity of 7 matches that count.
     */
    private List<String[]> list = new ArrayList<>(7);
    /**
     * Height given to the image view box; initViews chooses it by orientation and the layout
     * listener restores it when the keyboard closes.
     */
    private int display_pic_height;
    /**
     * Joined values per field, passed to the contact insert and update calls; each one changes
     * only when collectFields writes its field again.
     */
    private String name_str = "", pos_str = "", company_str = "", post_str = "", mobile_str = "", wp_str = "", fax_str = "", email_str = "", address_str = "", web_str = "";


    /**
     * Ids are looked up by name at runtime. A missing name yields 0, and getString(0) in onCreate
     * or collectFields then throws Resources.NotFoundException.
     */
    private
    void init_id() {
        add = getResources().getIdentifier("add", "string", getPackageName());
        info = getResources().getIdentifier("info", "string", getPackageName());
        workphone = getResources().getIdentifier("workphone", "string", getPackageName());
        mobilephone = getResources().getIdentifier("mobilephone", "string", getPackageName());
        email = getResources().getIdentifier("email", "string", getPackageName());
        // The name label comes from the userName string, the position label from
        // position_department and the company label from company.
        name = getResources().getIdentifier("userName", "string", getPackageName());
        company_position = getResources().getIdentifier("position_department", "string", getPackageName());
        company_name = getResources().getIdentifier("company", "string", getPackageName());
        address = getResources().getIdentifier("address", "string", getPackageName());
        webpage = getResources().getIdentifier("webpage", "string", getPackageName());
        fax = getResources().getIdentifier("fax", "string", getPackageName());
        postcode = getResources().getIdentifier("postcode", "string", getPackageName());
        // Both animations are taken from the anim resources and used together on every finish.
        slideInAnimId = getResources().getIdentifier("push_right_in", "anim", getPackageName());
        slideOutAnimId = getResources().getIdentifier("push_right_out", "anim", getPackageName());
        // Header-bar layout id, resolved here because initViews looks the view up with it.
        details_info_layout_id = getResources().getIdentifier("layout_edit_card_detailedInfos", "id", getPackageName());
    }


    /**
     * Appends the line to the given list; each setter receives the value its own getter returns,
     * so the line keeps its text, note and bounds.
     */
    private
    void addLine(Line enity, List<Line> list) {
        enity.setText(enity.getText());
        enity.setNote(enity.getNote());
        enity.setBounds(enity.getBounds());
        list.add(enity);
    }


    /**
     * Finds the views, decodes picBytes and lays out the header bar, image, divider and list as
     * fractions of the screen size. It must run after init_id and after onCreate sets picBytes,
     * and before the adapter is built, because the adapter takes bitmap and scaledHeight.
     */
    private
    void initViews() {
        details_info_layout = (RelativeLayout) findViewById(details_info_layout_id);
        cancelId = getResources().getIdentifier("btn_edit_card_cancel",
                                                "id", getPackageName());
        cancel = (ImageView) findViewById(cancelId);
        saveId = getResources().getIdentifier("btn_edit_card_save",
                                              "id", getPackageName());
        save = (Button) findViewById(saveId);
        card_edit_title = (TextView) findViewById(getResources().getIdentifier("tv_edit_card", "id", getPackageName()));
        listView = (ListView) findViewById(getResources().getIdentifier("list_edit_card_detailedInfos", "id", getPackageName()));
        //内容
        pic_id = getResources().getIdentifier("im_vicard_infos_pic",
                                              "id", getPackageName());
        im_vicard_pic = (ZoomImageView) findViewById(pic_id);
        rl_listEdit = (RelativeLayout) findViewById(R.id.rl_list_edit);
        devide = (ImageView) findViewById(R.id.im_devide);
        root_container = (RelativeLayout) findViewById(R.id.activity_cardinfo_edit_layout);
        opts.inJustDecodeBounds = false;// 才会真的返回图片
        opts.inPurgeable = true;// 同时设置才会有效
        opts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        // Decodes the whole byte array, which comes either from the selectPath file or from the
        // card.
        bitmap = BitmapFactory.decodeByteArray(picBytes, 0, picBytes.length, opts);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Portrait images get a box of half the screen width and a scaled height larger than that
        // box; landscape images get a box equal to their scaled height. Example with sWidth 1080:
        // a 600x1000 image gives display_pic_height 540 and scaledHeight 1800, and a 1000x600
        // image gives 648 for both.
        if (bitmapWidth < bitmapHeight) {
            display_pic_height = (int) (sWidth * 0.5f);
            scaledHeight = (int) (bitmapHeight * (float) sWidth / bitmapWidth);
        } else {
            display_pic_height = (int) (bitmapHeight * (float) sWidth / bitmapWidth);
            scaledHeight = display_pic_height;
        }
        // The list area fills the screen below the image down to 0.92 of its height. With sHeight
        // 1920 and a box of 648 that is 1766.4 - 648, cast to 1118 px after the subtraction.
        rl_param = new RelativeLayout.LayoutParams(sWidth, 
                                                   (int) (0.92 * sHeight - display_pic_height));
        rl_param.addRule(RelativeLayout.BELOW, pic_id);
        rl_listEdit.setLayoutParams(rl_param);
        // The ListView fills its container, so its height is the one just set on rl_listEdit.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params);
        // The header bar is 0.06 of the screen height. Cancel is a square of that size on the
        // left, save sits on the right with a margin of 0.03 of the width, and the title is
        // centered.
        params = new RelativeLayout.LayoutParams(sWidth, 
                                                 (int) (0.06 * sHeight));
        params.topMargin = 0;
        details_info_layout.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams((int) (0.06 * sHeight), 
                                                 (int) (0.06 * sHeight));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        cancel.setLayoutParams(params);
        cancel.setOnClickListener(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
                                                 (int) (0.06 * sHeight));
        params.rightMargin = (int) (0.03 * sWidth);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        save.setLayoutParams(params);
        save.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        save.setOnClickListener(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                 (int) (0.06 * sHeight));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        card_edit_title.setLayoutParams(params);
        card_edit_title.setGravity(Gravity.CENTER);
        //图片
        params = new RelativeLayout.LayoutParams(sWidth, display_pic_height);
        params.setMargins(0, 0, 0, 0);
        params.topMargin = (int) (0.08 * sHeight);
        im_vicard_pic.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(sWidth,
                                                 (int) (0.02 * sHeight));
        params.topMargin = (int) (0.06 * sHeight);
        devide.setLayoutParams(params);
        im_vicard_pic.setImageBitmap(bitmap);
    }


    /**
     * Walks the adapter's lines in order and puts each into a slot by comparing its label text
     * with the localized label strings; a line whose label matches none of them is ignored.
     * Several lines with one label are joined with "==" both in the value slot and in its pt
     * bounds slot, so values and bounds stay aligned by position. Example: two name lines "A" and
     * "B" give nameArr[0] "A==B" and pt[0] "x y w h==x y w h".
     */
    private
    void collectFields() {
        // Each save folds the lines afresh, so a second press does not append them twice.
        nameArr = new String[3]; addressArr = new String[3]; mobileArr = new String[2];
        faxArr = new String[1]; emailArr = new String[1]; webArr = new String[1]; pt = new String[10];
        for (int i = 0; i < lineAdapter.getLines().size(); i++) {
            Line item = lineAdapter.getLines().get(i);
            int[] b = item.getBounds();
            // Bounds become four space-separated ints, so getBounds must return at least four
            // entries.
            String bound = b[0] + " " + b[1] + " " + b[2] + " " + b[3];
            // Name lines are appended whether blank or not, unlike every other label below.
            if (item.getText().equals(getString(name))) {
                if (nameArr[0] == null || nameArr[0].equals("")) {
                    nameArr[0] = item.getNote();
                } else {

                    nameArr[0] = nameArr[0] + "==" + item.getNote();
                }
                if (pt[0] == null || pt[0].equals("")) {
                    pt[0] = bound;
                } else {
                    pt[0] = pt[0] + "==" + bound;
                }
                name_str = nameArr[0].toString();
            } else if (item.getText().equals(getString(company_position))) {
                // First value for a label: if the next line has another label, or this is the
                // last line, the note is kept even when blank. If the next line repeats this
                // label, a blank note ("" or " ") is skipped so the following line can fill the
                // slot. Later values are appended only when non-blank. The labels below follow
                // the same rule.
                if (nameArr[1] == null || nameArr[1].equals("")) {
                    // Example: position lines " " then "Manager". The first is skipped because the
                    // next line has the same label, and the second fills the slot, so the result
                    // is "Manager".
                    if (i == lineAdapter.getLines().size() - 1 || !item.getText().equals(lineAdapter.getLines().get(i + 1).getText())) {
                        nameArr[1] = item.getNote();
                        pt[1] = bound;
                    } else {
                        if (!item.getNote().equals("") && !item.getNote().equals(" "))

                        {
                            nameArr[1] = item.getNote();
                            pt[1] = bound;
                        }
                    }

                } else {
                    if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                        nameArr[1] = nameArr[1] + "==" + item.getNote();
                        pt[1] = pt[1] + "==" + bound;
                    }
                }
                // The string copy is refreshed only once the slot holds a value.
                if (nameArr[1] != null) {
                    pos_str = nameArr[1].toString();
                }
            } else if (item.getText().equals(getString(company_name))) {
                if (nameArr[2] == null || nameArr[2].equals("")) {
                    if (i == lineAdapter.getLines().size() - 1 || !item.getText().equals(lineAdapter.getLines().get(i + 1).getText())) {
                        nameArr[2] = item.getNote();
                        pt[2] = bound;
                    } else {
                        if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                            nameArr[2] = item.getNote();
                            pt[2] = bound;
                        }
                    }

                } else {
                    if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                        nameArr[2] = nameArr[2] + "==" + item.getNote();
                        pt[2] = pt[2] + "==" + bound;
                    }
                }
                if (nameArr[2] != null) {
                    company_str = nameArr[2].toString();
                }
            } else if (item.getText().equals(getResources().getString(mobilephone))) {
                if (mobileArr[0] == null || mobileArr[0].equals("")) {
                    if (i == lineAdapter.getLines().size() - 1 || !item.getText().equals(lineAdapter.getLines().get(i + 1).getText())) {
                        pt[7] = bound;
                        mobileArr[0] = item.getNote();
                    } else {
                        if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                            pt[7] = bound;
                            mobileArr[0] = item.getNote();
                        }
                    }

                } else {
                    if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                        mobileArr[0] = mobileArr[0] + "==" + item.getNote();
                        pt[7] = pt[7] + "==" + bound;
                    }
                }
                if (mobileArr[0] != null) {
                    mobile_str = mobileArr[0].toString();
                }
            } else if (item.getText().equals(getResources().getString(workphone))) {
                if (mobileArr[1] == null || mobileArr[1].equals("")) {
                    if (i == lineAdapter.getLines().size() - 1 || !item.getText().equals(lineAdapter.getLines().get(i + 1).getText())) {
                        mobileArr[1] = item.getNote();
                        pt[8] = bound;
                    } else {
                        if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                            mobileArr[1] = item.getNote();
                            pt[8] = bound;
                        }
                    }

                } else {
                    if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                        mobileArr[1] = mobileArr[1] + "==" + item.getNote();
                        pt[8] = pt[8] + "==" + bound;
                    }
                }
                if (mobileArr[1] != null) {
                    wp_str = mobileArr[1].toString();
                }
            } else if (item.getText().equals(getResources().getString(fax))) {
                if (faxArr[0] == null || faxArr[0].equals("")) {
                    if (i == lineAdapter.getLines().size() - 1 || !item.getText().equals(lineAdapter.getLines().get(i + 1).getText())) {
                        faxArr[0] = item.getNote();
                        pt[6] = bound;
                    } else {
                        if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                            faxArr[0] = item.getNote();
                            pt[6] = bound;
                        }
                    }

                } else {
                    if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                        faxArr[0] = faxArr[0] + "==" + item.getNote();
                        pt[6] = pt[6] + "==" + bound;
                    }
                }
                if (faxArr[0] != null) {
                    fax_str = faxArr[0].toString();
                }
            } else if (item.getText().equals(getResources().getString(email))) {
                if (emailArr[0] == null || emailArr[0].equals("")) {
                    if (i == lineAdapter.getLines().size() - 1 || !item.getText().equals(lineAdapter.getLines().get(i + 1).getText())) {
                        pt[5] = bound;
                        emailArr[0] = item.getNote();
                    } else {
                        if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                            pt[5] = bound;
                            emailArr[0] = item.getNote();
                        }
                    }

                } else {
                    if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                        emailArr[0] = emailArr[0] + "==" + item.getNote();
                        pt[5] = pt[5] + "==" + bound;
                    }
                }
                if (emailArr[0] != null) {
                    email_str = emailArr[0].toString();
                }
            } else if (item.getText().equals(getString(webpage))) {
                if (webArr[0] == null || webArr[0].equals("")) {
                    if (i == lineAdapter.getLines().size() - 1 || !item.getText().equals(lineAdapter.getLines().get(i + 1).getText())) {
                        webArr[0] = item.getNote();
                        pt[9] = bound;
                    } else {
                        if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                            webArr[0] = item.getNote();
                            pt[9] = bound;
                        }
                    }
                } else {
                    if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                        webArr[0] = webArr[0] + "==" + item.getNote();
                        pt[9] = pt[9] + "==" + bound;
                    }
                }
                if (webArr[0] != null) {
                    web_str = webArr[0].toString();
                }
            } else if (item.getText().equals(getResources().getString(postcode))) {
                // Postcode uses a different test from the other labels: every line except the last
                // must be non-blank, whatever label follows it, so a blank postcode is kept only
                // when it is the final line.
                if (addressArr[2] == null || addressArr[2].equals("")) {
                    if (i < lineAdapter.getLines().size() - 1) {
                        if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                            pt[4] = bound;
                            addressArr[2] = item.getNote();
                        }
                    } else {
                        pt[4] = bound;
                        addressArr[2] = item.getNote();
                    }

                } else {
                    if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                        pt[4] = pt[4] + "==" + bound;
                        addressArr[2] = addressArr[2] + "==" + item.getNote();
                    }

                }
                if (addressArr[2] != null) {
                    post_str = addressArr[2].toString();
                }
            } else if (item.getText().equals(getString(address))) {
                if (addressArr[1] == null || addressArr[1].equals("")) {
                    if (i == lineAdapter.getLines().size() - 1 || !item.getText().equals(lineAdapter.getLines().get(i + 1).getText())) {
                        addressArr[1] = item.getNote();
                        pt[3] = bound;
                    } else {
                        if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                            addressArr[1] = item.getNote();
                            pt[3] = bound;
                        }
                    }

                } else {
                    if (!item.getNote().equals("") && !item.getNote().equals(" ")) {
                        addressArr[1] = addressArr[1] + "==" + item.getNote();
                        pt[3] = pt[3] + "==" + bound;
                    }
                }
                if (addressArr[1] != null) {
                    address_str = addressArr[1].toString();
                }
            }


        }
    }


    /**
     * Reads the system navigation_bar_height dimension in pixels; onCreate uses it as the smallest
     * change in the list container's bottom that counts as the keyboard opening or closing.
     */
    private
    int getNavigationBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen",
                                                 "android");
        return resources.getDimensionPixelSize(resourceId);
    }


    /**
     * Leaves without saving. When Isselect is set it deletes the temporary files first, then
     * navigates by the flag preference: to a new CameraActivity, to the card's detail screen with
     * its id, or a finish with RESULT_OK for either PersonalMainActivity flag. Any other flag
     * returns early, so the screen stays open and no transition runs.
     */
    private
    void exit() {
        AppUtils.hideKeyboard(this);
        if (PersonalMainActivity.Isselect == true) {
            // The import path keeps the lpFileName file, but the selectPath file is removed in
            // both cases.
            if (!PreferenceUtils.getString2(getApplicationContext(), "flag", "").equals("PersonalMainActivityImportRecog")) {
                FileUtils.deleteFile(lpFileName);
            }
            FileUtils.deleteFileIfExists(PreferenceUtils.getString2(getApplicationContext(), "selectPath", ""));
        }
        // CameraActivity is started anew because onCreate finished the existing one through
        // ActivityStack.
        if (PreferenceUtils.getString2(getApplicationContext(), "flag", "").equals("CameraActivity")) {
            Intent intent = new Intent(CardInfosEditActivity.this, CameraActivity.class);
            startActivity(intent);
            CardInfosEditActivity.this.finish();


        } else if (PreferenceUtils.getString2(getApplicationContext(), "flag", "").equals("ViCardDetailedInformation")) {
            // The detail screen gets the card id under selectedCardModel_Id, the same key that
            // save uses.
            Intent intent = new Intent(this, ViCardDetailedInformation.class);
            intent.putExtra("selectedCardModel_Id", cardId);
            CardInfosEditActivity.this.finish();
            startActivity(intent);
        } else if (PreferenceUtils.getString2(getApplicationContext(), "flag", "").equals("PersonalMainActivityImportRecog")) {

            this.setResult(RESULT_OK);
            CardInfosEditActivity.this.finish();
        } else if (PreferenceUtils.getString2(getApplicationContext(), "flag", "").equals("PersonalMainActivity")) {
            this.setResult(RESULT_OK);
            CardInfosEditActivity.this.finish();
        } else {
            return;
        }
        // One exit transition for every branch that finished the screen.
        overridePendingTransition(slideInAnimId, slideOutAnimId);

    }


    /**
     * Cancel leaves through exit, and save collects the fields and then writes them by flag. The
     * PersonalMainActivity and ViCardDetailedInformation flags update the stored card with cardId.
     * The CameraActivity and PersonalMainActivityImportRecog flags create a card from the
     * selectPath image. Any other flag saves nothing and stays on screen.
     */
    @Override
    public
    void onClick(View v) {
        if (v.getId() == cancelId) {
            exit();
        }

        if (v.getId() == saveId) {
            long timeStart = 0, timeEnd = 0, timeExecute = 0;
            timeStart = System.currentTimeMillis();
            AppUtils.hideKeyboard(this);
            // collectFields runs before the arrays are added because it replaces them with new
            // instances; adding them first would store the old arrays.
            collectFields();
            list.clear();
            // The seven arrays go into list in this fixed order: names, address, email, fax,
            // phones, web page, bounds. CardDatabase receives them all in one list.
            list.add(nameArr);
            list.add(addressArr);
            list.add(emailArr);
            list.add(faxArr);
            list.add(mobileArr);
            list.add(webArr);
            list.add(pt);
            if (PreferenceUtils.getString2(getApplicationContext(), "flag", "").equals("PersonalMainActivity") || PreferenceUtils.getString2(getApplicationContext(), "flag", "").equals("ViCardDetailedInformation")) {

                if (PreferenceUtils.getBoolean2(getApplicationContext(), "IsSaveContact", false) == true) {
                    // contactId (from card.getContactId()) is looked up among the contact ids to choose
                    // between updating and inserting the contact.
                    List<Integer> contactIds = CardDatabase.getContactIds(
                            getApplicationContext());
                    // Update replaces the contact's fields with the joined strings and the image
                    // bytes.
                    if (contactIds.contains(contactId)) {
                        CardDatabase.updateContact(
                                getApplicationContext(), card.getContactId(), name_str, pos_str, company_str, post_str, mobile_str, wp_str, fax_str, email_str, address_str, web_str, picBytes);
                    } else {
                        CardDatabase.insertContact(
                                getApplicationContext(), name_str, pos_str, company_str, post_str, mobile_str, wp_str, fax_str, email_str, address_str, web_str, picBytes);//存入Contacts数据库
                        // Only when toastEnabled is set is the new contact linked to the card:
                        // updateCardContactSql gets the last contact id and then cardId as a
                        // string, in that order. Otherwise a toast shows
                        // openSaveToMobilePermission and the card is not linked.
                        if (AppUtils.toastEnabled == true) {
                            if (dbHelper == null) {
                                dbHelper = new DbManager(getApplicationContext(), CardDatabase.DATABASE_NAME, CardDatabase.DATABASE_VERSION);
                            }
                            Object[] contactUpdateParams = {CardDatabase.getLastContactId(getApplicationContext()), String.valueOf(cardId)};
                            dbHelper.execute(SqlStatements.updateCardContactSql, contactUpdateParams);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.openSaveToMobilePermission, Toast.LENGTH_SHORT).show();
                        }
                    }

                }


                // Runs on every save on this path, whether or not a contact was written, and
                // receives the seven arrays in the order listed above.
                CardDatabase
                        .updateCardFields(list,
                           getApplicationContext(), cardId);


                // The detail flag opens the detail screen for cardId; the other update flag sets
                // RESULT_OK for the caller instead.
                if (PreferenceUtils.getString2(getApplicationContext(), "flag", "").equals("ViCardDetailedInformation")) {
                    intent = new Intent(CardInfosEditActivity.this, ViCardDetailedInformation.class);
                    intent.putExtra("selectedCardModel_Id", cardId);

                    startActivity(intent);
                } else {
                    intent = new Intent(CardInfosEditActivity.this, PersonalMainActivity.class);


                    this.setResult(RESULT_OK);
                }

                CardInfosEditActivity.this.finish();
                overridePendingTransition(slideInAnimId, slideOutAnimId);

            } else if (PreferenceUtils.getString2(getApplicationContext(), "flag", "").equals("CameraActivity") || PreferenceUtils.getString2(getApplicationContext(), "flag", "").equals("PersonalMainActivityImportRecog")) {
                // The contact is inserted first, whether or not selectPath is set.
                if (PreferenceUtils.getBoolean2(getApplicationContext(), "IsSaveContact", false) == true) {
                    CardDatabase
                            .insertContact(
                                    getApplicationContext(), name_str, pos_str, company_str, post_str, mobile_str, wp_str, fax_str, email_str, address_str, web_str, picBytes);

                }


                // With an empty selectPath no card is saved and the screen stays open.
                if (!PreferenceUtils.getString2(getApplicationContext(), "selectPath", "").equals("")) {

                    // saveCard's last argument is the IsSaveContact preference only when
                    // toastEnabled is set; otherwise the toast shows and false is passed.
                    if (AppUtils.toastEnabled == true) {
                        CardDatabase
                                .saveCard(list,
                                   getApplicationContext(), PreferenceUtils.getString2(getApplicationContext(), "selectPath", ""), picBytes, false, PreferenceUtils.getBoolean2(getApplicationContext(), "IsSaveContact", false));
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.openSaveToMobilePermission, Toast.LENGTH_SHORT).show();
                        CardDatabase
                                .saveCard(list,
                                   getApplicationContext(), PreferenceUtils.getString2(getApplicationContext(), "selectPath", ""), picBytes, false, false);
                    }
                    // Temporary files are removed only after saveCard has received selectPath,
                    // with the same rules as in exit.
                    if (PersonalMainActivity.Isselect == true) {
                        if (!PreferenceUtils.getString2(getApplicationContext(), "flag", "").equals("PersonalMainActivityImportRecog")) {
                            FileUtils.deleteFile(lpFileName);
                        }
                        FileUtils.deleteFileIfExists(PreferenceUtils.getString2(getApplicationContext(), "selectPath", ""));
                    }
                    this.setResult(RESULT_OK);
                    CardInfosEditActivity.this.finish();
                    overridePendingTransition(slideInAnimId, slideOutAnimId);
                }
            }

            timeEnd = System.currentTimeMillis();
            timeExecute = timeEnd - timeStart;
        }

    }


    /**
     * Order matters: the no-title feature must be requested before setContentView, init_id must
     * run before any label getString, picBytes must be set before initViews decodes it, and
     * initViews must run before the adapter, which needs bitmap and scaledHeight.
     */
    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        // Screen metrics are read in pixels before any layout is sized from them.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        setContentView(getResources()
                               .getIdentifier("activity_cards_infos_edit", "layout", getPackageName()));

        sWidth = dm.widthPixels;//屏幕宽度
        sHeight = dm.heightPixels;//屏幕高度

        values.clear();
        keys.clear();
        // Any CameraActivity is finished here, and exit starts a new one when the flag asks to
        // return there.
        ActivityStack.getInstance().finishActivity(CameraActivity.class);
        // Read once and captured by the layout listener below.
        int height = getNavigationBarHeight();
        init_id();

        intent = getIntent();
        // A RecogValue bundle means fresh recognition output; without it the intent has to carry a
        // serialized Card under selectedCardModel.
        RecogValueBundle = intent.getBundleExtra("RecogValue");
        if (RecogValueBundle != null) {
            lpFileName = RecogValueBundle.getString("ReturnLPFileName");
            picBytes = ImageFileUtils
                    .readFileBytes(PreferenceUtils.getString2(getApplicationContext(), "selectPath", ""));
            // An empty Card is created, and cardId and contactId stay 0 on this path.
            card = new Card();
            ArrayList<Line> recogLines = RecogValueBundle.getParcelableArrayList("list");
            for (int i = 0; i < recogLines.size(); i++) {
                Line line = recogLines.get(i);
                // Only lines whose label is one of the ten field labels reach recoglist; the rest
                // are dropped before the adapter sees them.
                if (line.getText().equals(getString(name)) || line.getText().equals(getString(company_position)) || line.getText().equals(getString(mobilephone)) || line.getText().equals(getString(workphone)) || line.getText().equals(getString(fax)) || line.getText().equals(getString(email)) || line.getText().equals(getString(company_name)) || line.getText().equals(getString(address)) || line.getText().equals(getString(postcode)) || line.getText().equals(getString(webpage))) {
                    addLine(line, recoglist);
                }
            }
        } else {

            card = (Card) getIntent().getSerializableExtra("selectedCardModel");
            // cardId comes from getCardId, the contact id from getContactId, the labels from
            // getLabelList and the values from getValueList. The loop runs over values, so keys
            // and rects need at least as many entries.
            cardId = card.getCardId();
            contactId = card.getContactId();
            picBytes = card.getPicBytes();
            keys = card.getLabelList();
            values = card.getValueList();
            rects = card.getRectList();
            for (int i = 0; i < values.size(); i++) {
                Line enity = new Line();
                enity.setText(keys.get(i));
                enity.setNote(values.get(i));
                enity.setBounds(rects.get(i));
                recoglist.add(enity);
            }
        }
        initViews();

        // Besides the lines, the adapter gets the screen size, the zoom view, the bitmap and the
        // scaled height.
        lineAdapter = new EditCardInfosAdapter(getApplicationContext(), sWidth, sHeight, recoglist, im_vicard_pic, bitmap, scaledHeight);
        listView.setAdapter(lineAdapter);
        rl_listEdit.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                                                  @Override
                                                  public
                                                  void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                                                      // Zero bottoms are skipped so the first layout pass
                                                      // is ignored. A drop of the list container's bottom
                                                      // by more than the navigation-bar height counts as
                                                      // the keyboard opening: the image shrinks to 0.1 of
                                                      // the screen height, the divider is hidden and the
                                                      // list grows to 0.8. keyboardShown is set true on
                                                      // this branch; being static, it outlives this
                                                      // instance.
                                                      if (bottom != 0 && oldBottom != 0 && oldBottom - bottom > height) {
                                                          // Example with a navigation bar of 126 px: a bottom
                                                          // moving from 1800 to 1100 drops by 700, more than
                                                          // 126, so this branch runs; a change of 50 px
                                                          // triggers neither branch.
                                                          devide.setVisibility(View.GONE);
                                                          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sWidth, 
                                                                                                                               (int) (0.1 * sHeight));
                                                          params.setMargins(0, 0, 0, 0);
                                                          params.topMargin = (int) (0.06 * sHeight);
                                                          im_vicard_pic.setLayoutParams(params);
                                                          rl_param = new RelativeLayout.LayoutParams(sWidth, 
                                                                                                     (int) (0.8 * sHeight));
                                                          rl_param.addRule(RelativeLayout.BELOW, pic_id);
                                                          rl_listEdit.setLayoutParams(rl_param);
                                                          keyboardShown = true;
                                                          // Rows are rebound after keyboardShown changes.
                                                          lineAdapter.notifyDataSetChanged();

                                                      } else if (bottom != 0 && oldBottom != 0 && bottom - oldBottom > height) {
                                                          // A bottom that grows by more than the bar height
                                                          // counts as the keyboard closing: the divider, image
                                                          // box and list height from initViews come back.
                                                          devide.setVisibility(View.VISIBLE);
                                                          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sWidth, display_pic_height);
                                                          params.setMargins(0, 0, 0, 0);
                                                          params.topMargin = (int) (0.08 * sHeight);
                                                          im_vicard_pic.setLayoutParams(params);
                                                          rl_param = new RelativeLayout.LayoutParams(sWidth, 
                                                                                                     (int) (0.92 * sHeight - display_pic_height));
                                                          rl_param.addRule(RelativeLayout.BELOW, pic_id);
                                                          rl_listEdit.setLayoutParams(rl_param);
                                                          keyboardShown = false;
                                                          lineAdapter.notifyDataSetChanged();
                                                          // The zoom view is reset once the image is back in
                                                          // its full-size box.
                                                          im_vicard_pic.reset();
                                                      }
                                                  }

                                              }
                                             );
    }


    /**
     * Frees the bitmap's pixels when the activity is destroyed; the same bitmap was handed to the
     * image view and the adapter.
     */
    @Override
    protected
    void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

    }


    /**
     * Back is consumed, and only a first, non-repeated press calls exit(); other keys get the
     * default handling.
     */
    @Override
    public
    boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            exit();
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Reports the pause to MobclickAgent; onResume reports the matching resume.
     */
    @Override
    protected
    void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected
    void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }


    /**
     * Hides the soft keyboard whenever the screen stops, including departures that do not go
     * through exit.
     */
    @Override
    protected
    void onStop() {
        super.onStop();

        AppUtils.hideKeyboard(this);
    }
}
