/*
 * Holds the SQL text, with ? placeholders, for a card database split across person, company,
 * email, fax, phone, webpage, coordinate, group_1, beizhu and beizhu_card tables; a card row
 * stores the ids of its rows in the others. The card queries use left joins, so a card missing a
 * linked row still comes back, with nulls in that row's columns. Arguments must be bound in the
 * order the placeholders appear, and each select's column order decides each value's index in the
 * result.
 */
package com.lorlatec.vicard.utils;


public class SqlStatements {
    /**
     * Binds name, position and person_company, then the person_id of the row to change.
     */
    public static  String updatePersonSql = "update person set person_name=?,person_position=?,person_company=? where person_id=?";
    public static  String updateCompanySql ="update company set company_name=?,company_address=?,company_postcode=? where company_id=?";
    public static  String updateEmailSql = "update email set email_content=? where email_id=?";
    public static  String updateFaxSql ="update fax set fax_content=? where fax_id=?";
    public static  String updateGroupSql ="update group_1 set group_1_groupname=? where group_1_id=?";
    public static  String updatePhoneSql ="update phone set phone_mobilephone=?,phone_workphone=? where phone_id=?";
    public static  String updateWebpageSql ="update webpage set webpage_urlstr=? where webpage_id=?";
    public static  String updateCardStateSql ="update card set card_state=? where card_id=?";
    /**
     * Takes the ten spot values in the order listed, then coordinate_id as the eleventh argument;
     * insertCoordinateSql takes the same ten spots in the same order.
     */
    public static  String updateCoordinateSql ="update coordinate set person_name_spot=?, person_position_spot=?, company_name_spot=?, company_address_spot=?, company_postcode_spot=?,email_content_spot=?,fax_content_spot=?,phone_mobile_spot=?,phone_work_spot=?,webpage_url_spot=? where coordinate_id=?";
    public static  String updateCardContactSql ="update card set card_contact_id=? where card_id=?";
    public static  String updateCardPicSql ="update card set card_picBytes=? where card_id=?";
    /**
     * Lists the beizhu ids linked to one card; each can then be fetched with selectBeizhuSql.
     */
    public static  String selectBeizhuCardIdsSql ="select association_beizhu_id from beizhu_card where association_card_id=?";
    /**
     * Columns come back as id, image note, text note, creation time.
     */
    public static  String selectBeizhuSql ="select beizhu_id,beizhu_imagenote,beizhu_textnote,beizhu_createtime from beizhu where beizhu_id=?";
    public static  String insertBeizhuSql ="insert into beizhu(beizhu_imagenote,beizhu_textnote,beizhu_createtime) values(?,?,?)";
    public static  String insertBeizhuCardSql ="insert into beizhu_card(association_card_id,association_beizhu_id) values(?,?)";
    public static  String deleteCardSql ="delete  from card where card_id=?";
    public static  String deleteBeizhuSql ="delete  from beizhu where beizhu_id=?";
    /**
     * Filters on beizhu_card_id, the link row's own id, not on the card id or the beizhu id.
     */
    public static  String deleteBeizhuCardSql ="delete  from beizhu_card where beizhu_card_id=?";
    /**
     * Same text as selectBeizhuCardIdsSql.
     */
    public static  String selectBeizhuIdsSql ="select association_beizhu_id from beizhu_card where association_card_id=?";
    /**
     * Same statement as deleteCardSql apart from spacing.
     */
    public static  String deleteCardByIdSql ="delete from card where card_id=?";
    /**
     * Changes only the text note and the time; the image note stays as it was.
     */
    public static  String updateBeizhuSql ="update beizhu set beizhu_textnote=?,beizhu_createtime=? where beizhu_id=?";
    /**
     * The company name returned here is person_company from the person row, because the company
     * table is not joined; no coordinate spots are returned.
     */
    public static  String selectCardFullSql ="select card_id,card_person_id,card_company_id,card_email_id,card_fax_id,card_group_1_id,card_phone_id,card_webpage_id,person_name,person_position,person_company,card_picBytes,card_state,card_contact_id,card_createData,phone_mobilephone,phone_workphone,email_content,fax_content from card left join person on card_person_id=person_id left join phone on card_phone_id=phone_id left join email on card_email_id=email_id left join fax on card_fax_id=fax_id where card_id=?";
    /**
     * Excludes id 1, the row that selectDefaultGroupSql and insertDefaultGroupSql work with.
     */
    public static  String selectGroupsSql ="select * from group_1 where group_1_id>1";
    public static  String insertGroupSql ="insert into group_1(group_1_groupname) values(?)";
    public static  String deleteGroupSql ="delete from group_1 where group_1_id=?";
    /**
     * Filters by group_1_groupname rather than by id, so every group with that name matches.
     * Because the condition sits on the left-joined group, cards without a group never match.
     */
    public static  String selectCardsByGroupSql ="select card_id,card_person_id,card_company_id,card_email_id,card_fax_id,card_group_1_id,card_phone_id,card_webpage_id,person_name,person_position,person_company,card_picBytes,card_state,card_contact_id,card_createData,phone_mobilephone,phone_workphone,email_content,fax_content,person_name_spot,person_position_spot,company_name_spot,company_address_spot,company_postcode_spot,email_content_spot,fax_content_spot,phone_mobile_spot,phone_work_spot,webpage_url_spot from card left join person on card_person_id=person_id left join phone on card_phone_id=phone_id left join email on card_email_id=email_id left join fax on card_fax_id=fax_id left join coordinate on card_coordinate_id=coordinate_id left join group_1 on card_group_1_id=group_1_id where group_1_groupname=?";
    /**
     * Has no where clause and returns every card. card_state and card_contact_id come second and
     * third here, unlike in the other card selects, and company address, postcode and webpage URL
     * are included.
     */
    public static  String selectCardsWithCompanySql ="select card_id,card_state,card_contact_id,card_person_id,card_company_id,card_email_id,card_fax_id,card_group_1_id,card_phone_id,card_webpage_id,person_name,person_position,person_company,card_picBytes,card_createData,phone_mobilephone,phone_workphone,email_content,fax_content,company_address,company_postcode,webpage_urlstr,person_name_spot,person_position_spot,company_name_spot,company_address_spot,company_postcode_spot,email_content_spot,fax_content_spot,phone_mobile_spot,phone_work_spot,webpage_url_spot from card left join person on card_person_id=person_id left join phone on card_phone_id=phone_id left join email on card_email_id=email_id left join fax on card_fax_id=fax_id left join company on card_company_id=company_id left join webpage on card_webpage_id=webpage_id left join coordinate on card_coordinate_id=coordinate_id";
    /**
     * Returns the same columns as selectCardFullSql, for every card and without a filter.
     */
    public static  String selectCardsBaseSql ="select card_id,card_person_id,card_company_id,card_email_id,card_fax_id,card_group_1_id,card_phone_id,card_webpage_id,person_name,person_position,person_company,card_picBytes,card_state,card_contact_id,card_createData,phone_mobilephone,phone_workphone,email_content,fax_content from card left join person on card_person_id=person_id left join phone on card_phone_id=phone_id left join email on card_email_id=email_id left join fax on card_fax_id=fax_id";
    public static  String updateCardGroupSql ="update card set card_group_1_id=? where card_id=?";
    public static  String selectDefaultGroupSql ="select * from group_1 where group_1_id=1";
    /**
     * Takes the id explicitly, so the row that selectDefaultGroupSql looks for can be created with
     * id 1.
     */
    public static  String insertDefaultGroupSql ="insert into group_1(group_1_id,group_1_groupname) values(?,?)";
    public static  String insertPersonSql ="insert into person(person_name,person_position,person_company) values(?,?,?)";
    public static  String insertCompanySql ="insert into company(company_name,company_address,company_postcode) values(?,?,?)";
    public static  String insertEmailSql ="insert into email(email_content) values(?)";
    public static  String insertFaxSql ="insert into fax(fax_content) values(?)";
    /**
     * Same text as insertGroupSql.
     */
    public static  String insertGroupNameSql ="insert into group_1(group_1_groupname) values(?)";
    public static  String insertPhoneSql ="insert into phone(phone_mobilephone,phone_workphone) values(?,?)";
    /**
     * Sets only the image and text notes; this statement leaves beizhu_createtime unset.
     */
    public static  String insertBeizhuNoteSql ="insert into beizhu(beizhu_imagenote,beizhu_textnote) values(?,?)";
    public static  String insertWebpageSql ="insert into webpage(webpage_urlstr) values(?)";
    public static  String insertCoordinateSql ="insert into coordinate(person_name_spot,person_position_spot,company_name_spot,company_address_spot,company_postcode_spot,email_content_spot,fax_content_spot,phone_mobile_spot,phone_work_spot,webpage_url_spot )values(?,?,?,?,?,?,?,?,?,?)";
    /**
     * Thirteen placeholders in order: group, person, company, email, fax, phone, webpage and
     * coordinate ids, then front picture bytes, creation date, state, contact id and finally the
     * background picture bytes.
     */
    public static  String insertCardSql ="insert into card(card_group_1_id,card_person_id,card_company_id,card_email_id,card_fax_id,card_phone_id,card_webpage_id,card_coordinate_id,card_picBytes,card_createData,card_state,card_contact_id,card_picBytes_background) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Each max*IdSql returns one row with the highest id in its table, or NULL when the table is
     * empty.
     */
    public static  String maxPersonIdSql ="select max(person_id) from person";
    public static  String maxCompanyIdSql ="select max(company_id) from company";
    public static  String maxEmailIdSql ="select max(email_id) from email";
    public static  String maxFaxIdSql ="select max(fax_id) from fax";
    public static  String maxGroupIdSql ="select max(group_1_id) from group_1";
    public static  String maxPhoneIdSql ="select max(phone_id) from phone";
    public static  String maxBeizhuIdSql ="select max(beizhu_id) from beizhu";
    public static  String maxWebpageIdSql ="select max(webpage_id) from webpage";
    public static  String maxCoordinateIdSql ="select max(coordinate_id) from coordinate";
    /**
     * Columns start with the picture bytes and contact id, then person, company, phone, email, fax
     * and webpage text, then the ten spots. group_1 is joined, but none of its columns are
     * selected.
     */
    public static  String selectCardDetailSql ="select card_picBytes,card_contact_id,person_name,person_position,person_company,company_postcode,company_address,phone_mobilephone,phone_workphone,email_content,fax_content,webpage_urlstr,person_name_spot,person_position_spot,company_name_spot,company_address_spot,company_postcode_spot,email_content_spot,fax_content_spot,phone_mobile_spot,phone_work_spot,webpage_url_spot from card left join person on card_person_id=person_id left join company on card_company_id=company_id left join email on card_email_id=email_id left join fax on card_fax_id=fax_id left join webpage on card_webpage_id=webpage_id left join group_1 on card_group_1_id=group_1_id left join phone on card_phone_id=phone_id left join coordinate on card_coordinate_id=coordinate_id where card_id=?";
    public static  String selectCardDateSql ="select card_createData from card where card_id=?";
    public static  String selectCardContactSql ="select card_contact_id from card where card_id=?";
    public static  String selectCardBackgroundSql ="select card_picBytes_background from card where card_id=?";
    public static  String updateCardBackgroundSql ="update card set card_picBytes_background=? where card_id=?";
    /**
     * Returns a card's eight linked row ids, with the group id fifth and the coordinate id last.
     * This differs from insertCardSql, which binds the group id first.
     */
    public static  String selectCardRelationIdsSql ="select card_person_id,card_company_id,card_email_id,card_fax_id,card_group_1_id,card_phone_id,card_webpage_id,card_coordinate_id from card where card_id=?";
}
