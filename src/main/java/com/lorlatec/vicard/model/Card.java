/*
 * A contact card held as a mutable bean: names, sort letters, phone, fax, email, web and address
 * text, per-field picture spots, parallel label and value lists, rectangles, front and back
 * picture bytes, and the ids of its database rows. Setters store what they are given with no
 * checks or copies, and getters hand back those same objects. equals and hashCode use only
 * personName, companyName, mobilePhone and email, so cards that differ in every other field,
 * cardId included, count as one in sets and maps.
 */
package com.lorlatec.vicard.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Contact card model. The int *Id fields hold row ids of the card's linked person, company, email,
 * fax, phone, webpage and group rows; each *Spot field holds where its field lies in the picture.
 */
public class Card implements Serializable {
    /**
     * Fields initialised to "" return "" until a setter stores something else. imagePath, the
     * spots, mobilePhone, email, fax, webpageUrl, companyAddress and postcode start null.
     */
    private String otherSortLetter = "";
    private String companyLetter = "";
    private String nameLetter = "";
    private String personName = "";
    private String companyName = "";
    /**
     * True marks a card the user has not saved. It starts false, and both setUnsaved and
     * setUnsavedState write it.
     */
    private boolean unsaved=false;
    /**
     * Label texts read alongside valueList. Nothing in this class keeps the two lists the same
     * length, so code that pairs them by index must check both sizes.
     */
    private List<String> labelList = new ArrayList<>();
    private List<String> valueList = new ArrayList<>();
    private List<String> faxList = new ArrayList<>();
    private String imagePath;
    /**
     * Selection state for a list view. It starts false and takes no part in equals.
     */
    private boolean selected=false;
    /**
     * personId has only a setter in this class, and like the other row ids it starts at 0.
     */
    private int personId;
    /**
     * workPhone starts as "", unlike mobilePhone, which starts null.
     */
    private String workPhone = "";
    /**
     * Integer arrays stored as given by setRectList; this class never reads or checks their
     * contents.
     */
    private List<int[]> rectList = new ArrayList<>();

    private String personNameSpot;
    private String mobilePhone;
    private String emailSpot;
    private String fax;
    private String email;
    private String webpageUrl;
    public String getOtherSortLetter() {
        return otherSortLetter;
    }

    public String getCompanyLetter() {
        return companyLetter;
    }

    public String getNameLetter() {
        return nameLetter;
    }

    public String getPersonName() {
        return personName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Returns null until setPicBytesBack stores an array, because the field starts explicitly
     * null.
     */
    public byte[] getPicBytesBack() {
        return picBytesBack;
    }

    public String getWorkPhone() {
        return workPhone;
    }


    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getLabelList, and
     * a null argument makes getLabelList return null.
     */
    public void setLabelList(List<String> labelList) {
        this.labelList = labelList;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Stores the array reference, so changing the caller's array afterwards changes what
     * getPicBytes returns.
     */
    public void setPicBytes(byte[] picBytes) {
        this.picBytes = picBytes;
    }

    public int getContactId() {
        return contactId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setPersonNameSpot(String personNameSpot) {
        this.personNameSpot = personNameSpot;
    }

    /**
     * Replaces the initial empty ArrayList with the caller's own list object.
     */
    public void setRectList(List<int[]> rectList) {
        this.rectList = rectList;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public void setPicBytesBack(byte[] picBytesBack) {
        this.picBytesBack = picBytesBack;
    }

    public String getPersonNameSpot() {
        return personNameSpot;
    }


    public void setEmailId(int emailId) {
        this.emailId = emailId;
    }

    public void setPersonPositionSpot(String personPositionSpot) {
        this.personPositionSpot = personPositionSpot;
    }

    public void setValueList(List<String> valueList) {
        this.valueList = valueList;
    }

    /**
     * Has the same effect as setUnsaved and takes a check-box state.
     */
    public void setUnsavedState(boolean isChecked) {
        unsaved = isChecked;
    }

    public String getPersonPositionSpot() {
        return personPositionSpot;
    }

    public void setFaxId(int faxId) {
        this.faxId = faxId;
    }

    public void setCompanyNameSpot(String companyNameSpot) {
        this.companyNameSpot = companyNameSpot;
    }

    public String getCompanyNameSpot() {

        return companyNameSpot;
    }

    public void setPhoneId(int phoneId) {
        this.phoneId = phoneId;
    }

    public void setCompanyAddressSpot(String companyAddressSpot) {
        this.companyAddressSpot = companyAddressSpot;
    }

    /**
     * Compares personName, companyName, mobilePhone and email; any of them may be null.
     */
    @Override
    public boolean equals(Object obj) {
        // A null obj fails instanceof and returns false. Example: two cards with personName "A",
        // companyName "B" and null mobilePhone and email are equal even with different cardId
        // values, but a personName of "" and one of null are not equal.
        if (obj instanceof Card) {
            Card card = (Card) obj;
            return Objects.equals(personName, card.getPersonName())
                    && Objects.equals(companyName, card.getCompanyName())
                    && Objects.equals(mobilePhone, card.getMobilePhone())
                    && Objects.equals(email, card.getEmail());
        } else {
            return false;
        }
    }

    public String getCompanyAddressSpot() {

        return companyAddressSpot;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setPostcodeSpot(String postcodeSpot) {
        this.postcodeSpot = postcodeSpot;
    }

    public String getPostcodeSpot() {

        return postcodeSpot;
    }

    public void setWebpageId(int webpageId) {
        this.webpageId = webpageId;
    }

    public void setMobilePhoneSpot(String mobilePhoneSpot) {
        this.mobilePhoneSpot = mobilePhoneSpot;
    }

    public String getMobilePhoneSpot() {

        return mobilePhoneSpot;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public void setWorkPhoneSpot(String workPhoneSpot) {
        this.workPhoneSpot = workPhoneSpot;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal cards always share a hash.
        // Changing any of those fields while the card sits in a HashSet or serves as a HashMap key
        // leaves it filed under its old hash.
        return Objects.hash(personName, companyName, mobilePhone, email);
    }

    public String getWorkPhoneSpot() {

        return workPhoneSpot;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public void setWebpageUrlSpot(String webpageUrlSpot) {
        this.webpageUrlSpot = webpageUrlSpot;
    }

    public String getWebpageUrlSpot() {

        return webpageUrlSpot;
    }

    public void setEmailSpot(String emailSpot) {
        this.emailSpot = emailSpot;
    }

    public String getEmailSpot() {

        return emailSpot;
    }

    public void setFaxSpot(String faxSpot) {
        this.faxSpot = faxSpot;
    }

    public String getFaxSpot() {

        return faxSpot;
    }

    /**
     * mobilePhone is one of the four equality fields and starts null.
     */
    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public List<String> getLabelList() {

        return labelList;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public List<String> getValueList() {

        return valueList;
    }

    /**
     * email starts null and feeds both equals and hashCode.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public List<int []> getRectList() {

        return rectList;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getMobilePhone() {

        return mobilePhone;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getFax() {

        return fax;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getEmail() {

        return email;
    }

    public void setPersonPosition(String personPosition) {
        this.personPosition = personPosition;
    }

    public String getWebpageUrl() {

        return webpageUrl;
    }

    /**
     * Stores createDate, which defaults to "".
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCompanyAddress() {

        return companyAddress;
    }

    public void setOtherSortLetter(String otherSortLetter) {
        this.otherSortLetter = otherSortLetter;
    }

    public String getPostcode() {

        return postcode;
    }

    public void setCompanyLetter(String companyLetter) {
        this.companyLetter = companyLetter;
    }

    public void setNameLetter(String nameLetter) {
        this.nameLetter = nameLetter;
    }

    public byte[] getPicBytes() {

        return picBytes;
    }

    public int getCardId() {

        return cardId;
    }


    /**
     * Changes a field used by equals and hashCode; personName starts as "" rather than null.
     */
    public void setPersonName(String personName) {
        this.personName = personName;
    }

    /**
     * companyName also feeds equals and hashCode, and it starts as "".
     */
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public boolean isSelected() {

        return selected;
    }

    public String getPersonPosition() {

        return personPosition;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCreateDate() {

        return createDate;
    }

    /**
     * Starts as "", so getPersonPosition returns "" until it is set, while personPositionSpot
     * starts null.
     */
    private String personPosition = "";
    private String companyNameSpot;
    private String workPhoneSpot;
    private String webpageUrlSpot;
    private String companyAddress;
    private String webpagestr = "";
    private String postcode;
    private String emailstr = "";
    private String createDate = "";
    private String mobilePhoneSpot;
    private String personPositionSpot;
    /**
     * Written only by setGroupId, and it stays 0 until then.
     */
    private int groupId;
    /**
     * cardId defaults to 0 until setCardId is called.
     */
    private int cardId = 0;
    /**
     * contactId starts at -1001, and getContactId returns that value until setContactId runs.
     */
    private int contactId=-1001;
    /**
     * Front picture bytes, null until setPicBytes runs.
     */
    private byte[] picBytes;
    private byte[] picBytesBack=null;
    private String companyAddressSpot;
    /**
     * companyId, emailId, faxId, webpageId and phoneId each have only a setter here, and each
     * starts at 0.
     */
    private int companyId;
    private int emailId;
    private int faxId;
    private int webpageId;
    private int phoneId;

    private String postcodeSpot;

    private String faxSpot;
}
