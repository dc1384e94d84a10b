package com.lorlatec.vicard.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Contact card model. The *Id fields hold row ids of the card's linked person, company, email and
 * fax rows as strings.
 */
public class Card implements Serializable {
    /**
     * Fields initialised to "" return "" until a setter stores something else. nickname, name, the
     * ids, address, phone and email fields have no initialiser and start null.
     */
    private String webpageUrl = "";
    private String faxContent = "";
    private String companyAddress = "";
    private String personName = "";
    private String companyName = "";
    private boolean favorite=false;
    private List<String> phoneList = new ArrayList<>();
    private List<String> emailList = new ArrayList<>();
    private List<String> faxList = new ArrayList<>();
    private String nickname;
    private boolean selected=false;
    private int sortOrder;
    private String picPath = "";
    /**
     * Each int[] is one rectangle. The list setters keep the caller's list reference, and the
     * getters return that same live list.
     */
    private List<int[]> rectList = new ArrayList<>();

    private String name;
    private String personId;
    private String groupName;
    private String companyId;
    private String emailId;
    private String faxId;
    public String getWebpageUrl() {
        return webpageUrl;
    }

    public String getFaxContent() {
        return faxContent;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getPersonName() {
        return personName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getNickname() {
        return nickname;
    }

    public byte[] getPicBytesBack() {
        return picBytesBack;
    }

    public String getPicPath() {
        return picPath;
    }


    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setPhoneList(List<String> phoneList) {
        this.phoneList = phoneList;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPicBytes(byte[] picBytes) {
        this.picBytes = picBytes;
    }

    public int getState() {
        return state;
    }

    public void setPictureCount(int pictureCount) {
        this.pictureCount = pictureCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRectList(List<int[]> rectList) {
        this.rectList = rectList;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setPicBytesBack(byte[] picBytesBack) {
        this.picBytesBack = picBytesBack;
    }

    public String getName() {
        return name;
    }


    public void setTextCount(int textCount) {
        this.textCount = textCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEmailList(List<String> emailList) {
        this.emailList = emailList;
    }

    /**
     * Has the same effect as setFavorite and takes a check-box state.
     */
    public void setFavoriteState(boolean isChecked) {
        favorite = isChecked;
    }

    public String getTitle() {
        return title;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {

        return address;
    }

    public void setPersonOrder(int personOrder) {
        this.personOrder = personOrder;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * Compares personName, companyName, personId and emailId; any of them may be null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Card) {
            Card card = (Card) obj;
            return Objects.equals(personName, card.getPersonName())
                    && Objects.equals(companyName, card.getCompanyName())
                    && Objects.equals(personId, card.getPersonId())
                    && Objects.equals(emailId, card.getEmailId());
        } else {
            return false;
        }
    }

    public String getPostcode() {

        return postcode;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getWebsite() {

        return website;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getFax() {

        return fax;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public int hashCode() {
        return Objects.hash(personName, companyName, personId, emailId);
    }

    public String getMobile() {

        return mobile;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getWorkPhone() {

        return workPhone;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {

        return groupName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {

        return note;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public List<String> getPhoneList() {

        return phoneList;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public List<String> getEmailList() {

        return emailList;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public List<int []> getRectList() {

        return rectList;
    }

    public void setFaxId(String faxId) {
        this.faxId = faxId;
    }

    public String getPersonId() {

        return personId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompanyId() {

        return companyId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailId() {

        return emailId;
    }

    public void setPersonPosition(String personPosition) {
        this.personPosition = personPosition;
    }

    public String getFaxId() {

        return faxId;
    }

    /**
     * Stores beizhuNote, which defaults to "".
     */
    public void setBeizhuNote(String beizhuNote) {
        this.beizhuNote = beizhuNote;
    }

    public String getPhone() {

        return phone;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getEmail() {

        return email;
    }

    public void setFaxContent(String faxContent) {
        this.faxContent = faxContent;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public byte[] getPicBytes() {

        return picBytes;
    }

    public int getCardType() {

        return cardType;
    }


    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public boolean isSelected() {

        return selected;
    }

    public String getPersonPosition() {

        return personPosition;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBeizhuNote() {

        return beizhuNote;
    }

    private String personPosition = "";
    private String address;
    private String mobile;
    private String workPhone;
    private String phone;
    private String webpagestr = "";
    private String email;
    private String emailstr = "";
    private String beizhuNote = "";
    private String fax;
    private String title;
    private int flags;
    /**
     * cardType defaults to 0 until setCardType is called.
     */
    private int cardType = 0;
    /**
     * state starts at -1001, and getState returns that value until setState runs.
     */
    private int state=-1001;
    private byte[] picBytes;
    /**
     * picBytesBack stays null until setPicBytesBack is called.
     */
    private byte[] picBytesBack=null;
    private String postcode;
    private int pictureCount;
    private int textCount;
    private int imageCount;
    private int colorIndex;
    private int personOrder;

    private String website;

    private String note;
}
