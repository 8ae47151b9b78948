/*
 * Holds one account record read from a JSON response, with each field bound to a snake_case key
 * through @SerializedName or, where that annotation is absent, to the field's own name. Nothing in
 * the class computes, converts or validates values: Gson can create an instance through the
 * no-argument constructor and fill the fields by reflection, and the getters and setters only read
 * and write them. Every field is a boxed number, Boolean, String or Object, so a key missing from
 * the JSON leaves its field null and any getter can return null. GetAccountResponse carries one of
 * these as its data field, and toString joins all fields into a single line.
 */
package com.valnenor.dropsend.app.net.network.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * No equals or hashCode is defined, so two instances parsed from identical JSON are unequal under
 * equals and count as distinct keys in a HashMap or HashSet.
 */
public class Account {

    @SerializedName("account_id")
    @Expose
    private Long accountId;
    /**
     * Held as a String, so Gson turns a JSON number such as 3 into the text "3". A caller that
     * compares it with a number must parse it first.
     */
    @SerializedName("plan_id")
    @Expose
    private String planId;
    @Expose
    private String domain;
    /**
     * Free text kept as received; nothing here trims or checks it.
     */
    @Expose
    private String address;
    /**
     * A String keeps leading zeros, so "02134" stays "02134", where a numeric type would have made
     * it 2134.
     */
    @Expose
    private String zipcode;
    /**
     * Kept as raw text; no code lookup or normalisation happens in this class.
     */
    @Expose
    private String country;
    /**
     * Raw text from the response; nothing here maps it to a fixed set of card kinds.
     */
    @SerializedName("card_type")
    @Expose
    private String cardType;
    /**
     * A String keeps leading zeros in the digits, so "0042" is not shortened to 42.
     */
    @SerializedName("card_ending")
    @Expose
    private String cardEnding;
    /**
     * Stored as given; a null here means only that the key was absent or null.
     */
    @SerializedName("skin_title")
    @Expose
    private String skinTitle;
    /**
     * Held only as a String; nothing in this class loads or checks what it points to.
     */
    @SerializedName("skin_logo")
    @Expose
    private String skinLogo;
    /**
     * Colour values stay unparsed strings, so any code that turns them into a colour must handle
     * null and malformed text itself.
     */
    @SerializedName("skin_header_colour")
    @Expose
    private String skinHeaderColour;
    /**
     * Separate from skinHeaderColour; either one can be set while the other is null.
     */
    @SerializedName("skin_header_text")
    @Expose
    private String skinHeaderText;
    /**
     * Same handling as the header colour: a raw string with no parsing here.
     */
    @SerializedName("skin_tabs_colour")
    @Expose
    private String skinTabsColour;
    @SerializedName("skin_tabs_text")
    @Expose
    private String skinTabsText;
    /**
     * Declared as String, not Boolean, so a JSON true arrives as the text "true".
     * Boolean.parseBoolean gives true for that but false for null or "1".
     */
    @SerializedName("skin_login_dark")
    @Expose
    private String skinLoginDark;
    /**
     * Kept as the raw date text with no parsing here. Comparing two such strings only gives time
     * order if the server's format is fixed-width and year-first.
     */
    @SerializedName("date_modified")
    @Expose
    private String dateModified;
    /**
     * mailsLimit, todayMails and maxTodayMails are three separate values; nothing here compares
     * them or derives one from another.
     */
    @SerializedName("mails_limit")
    @Expose
    private Long mailsLimit;
    @SerializedName("today_mails")
    @Expose
    private Long todayMails;
    @SerializedName("max_today_mails")
    @Expose
    private Long maxTodayMails;
    /**
     * A Boolean field accepts JSON true or false and the strings "true" or "false", but a JSON
     * number such as 1 fails the parse. Unboxing a null, as in if (account.getIsGroup()), throws
     * NullPointerException, whereas Boolean.TRUE.equals(...) treats null as false.
     */
    @SerializedName("is_group")
    @Expose
    private Boolean isGroup;
    /**
     * Same Boolean rules as isGroup: absent means null, not false.
     */
    @SerializedName("is_privileged")
    @Expose
    private Boolean isPrivileged;
    /**
     * The four sends values are kept exactly as sent. This class does not check that remaining
     * equals max minus used, nor that the percent matches. For example, used 30 and max 100 with a
     * received remaining of 60 are all stored unchanged.
     */
    @SerializedName("sends_used")
    @Expose
    private Long sendsUsed;
    @SerializedName("sends_max")
    @Expose
    private Long sendsMax;
    /**
     * Stored independently of sendsUsed and sendsMax; changing either through its setter does not
     * update this field.
     */
    @SerializedName("sends_remaining")
    @Expose
    private Long sendsRemaining;
    /**
     * A Long holds whole percentages only: 33.0 reads as 33, but 33.3 fails the whole parse.
     */
    @SerializedName("sends_used_percent")
    @Expose
    private Long sendsUsedPercent;
    /**
     * The storage values follow the same pattern as the sends values: each is stored as received,
     * and none is computed from the others.
     */
    @SerializedName("storage_used")
    @Expose
    private Long storageUsed;
    @SerializedName("storage_max")
    @Expose
    private Long storageMax;
    @SerializedName("storage_remaining")
    @Expose
    private Long storageRemaining;
    /**
     * Whole numbers only, as with sendsUsedPercent; a fractional JSON value fails the parse.
     */
    @SerializedName("storage_used_percent")
    @Expose
    private Long storageUsedPercent;
    /**
     * Typed as Object, so Gson picks the Java type from the JSON: a string becomes a String, a
     * number a Double, an array a List, an object a Map, and null stays null. Callers need
     * instanceof checks before casting.
     */
    @SerializedName("skin_stylesheet")
    @Expose
    private Object skinStylesheet;
    /**
     * Numeric, unlike mailsPerDay, which is typed as Object.
     */
    @SerializedName("downloads_per_day")
    @Expose
    private Long downloadsPerDay;
    /**
     * As an Object, a JSON number arrives as a Double, so 3 is held as 3.0 and a cast to Long
     * throws ClassCastException.
     */
    @SerializedName("days_left_to_close")
    @Expose
    private Object daysLeftToClose;
    /**
     * Same Object rules as daysLeftToClose.
     */
    @SerializedName("hours_left_to_close")
    @Expose
    private Object hoursLeftToClose;
    /**
     * Same Object rules as daysLeftToClose.
     */
    @SerializedName("minutes_left_to_close")
    @Expose
    private Object minutesLeftToClose;
    /**
     * Typed as Object, so it may hold a String, a Double or null, depending on what the JSON
     * carries.
     */
    @SerializedName("will_close_in")
    @Expose
    private Object willCloseIn;
    /**
     * Free text kept as received; toString prints it in full.
     */
    @SerializedName("card_holder_name")
    @Expose
    private String cardHolderName;
    /**
     * Unlike skinLogo, this is an Object, so it may hold a String, a Map or other Gson-chosen
     * type.
     */
    @SerializedName("email_logo")
    @Expose
    private Object emailLogo;
    /**
     * Boolean flag; a null here is distinct from false and means the key was missing or null.
     */
    @SerializedName("remove_dropsend_references")
    @Expose
    private Boolean removeDropsendReferences;
    /**
     * Typed as Object, while mailsLimit is a Long, so a numeric value here arrives as a Double.
     */
    @SerializedName("mails_per_day")
    @Expose
    private Object mailsPerDay;
    /**
     * Kept apart from sendsMax; nothing here adds the extra sends to any other count.
     */
    @SerializedName("extra_sends_num")
    @Expose
    private Long extraSendsNum;
    /**
     * Object-typed, so its Java type depends on the JSON value, as with skinStylesheet.
     */
    @SerializedName("extra_sends_expire_at")
    @Expose
    private Object extraSendsExpireAt;
    /**
     * Boolean, so it takes true or false and rejects numeric 0 or 1 in the JSON.
     */
    @SerializedName("is_business")
    @Expose
    private Boolean isBusiness;
    /**
     * As an Object, a JSON string stays a String, while a JSON number becomes a Double, so 12345
     * would print as 12345.0.
     */
    @SerializedName("vat_number")
    @Expose
    private Object vatNumber;
    /**
     * A Long rather than a Boolean, so numeric 0 or 1 values read without error where a Boolean
     * field would reject them.
     */
    @SerializedName("send_invoices")
    @Expose
    private Long sendInvoices;
    /**
     * A count of days held as a Long; fractional days fail the parse.
     */
    @SerializedName("delete_externals_after_days")
    @Expose
    private Long deleteExternalsAfterDays;
    /**
     * Despite the is prefix this is a Long, so it reads numeric flags such as 0 or 1 and rejects
     * JSON true or false.
     */
    @SerializedName("is_delete_externals_after_days")
    @Expose
    private Long isDeleteExternalsAfterDays;
    /**
     * Bound to current_promotion_id and kept separate from promotionId; nothing here relates the
     * two.
     */
    @SerializedName("current_promotion_id")
    @Expose
    private Long currentPromotionId;
    @Expose
    private Long deleted;
    /**
     * Raw date text, not parsed here.
     */
    @SerializedName("date_deactivated")
    @Expose
    private String dateDeactivated;
    /**
     * Raw date text for the card expiry, not parsed here.
     */
    @SerializedName("date_cc_expires")
    @Expose
    private String dateCcExpires;
    /**
     * Object-typed, so its Java type follows the JSON value.
     */
    @SerializedName("next_requested_at")
    @Expose
    private Object nextRequestedAt;
    /**
     * Same Object rules as nextRequestedAt.
     */
    @SerializedName("next_cancel_requested_at")
    @Expose
    private Object nextCancelRequestedAt;
    /**
     * A Long, so a whole amount such as 120 reads as 120, but 9.99 fails the whole parse.
     */
    @SerializedName("cost_plan_by_yearly_billing")
    @Expose
    private Long costPlanByYearlyBilling;
    /**
     * Numeric code; this class defines no constants or mapping for its values.
     */
    @SerializedName("payment_type")
    @Expose
    private Long paymentType;
    /**
     * Free text stored as received.
     */
    @SerializedName("download_footer_message")
    @Expose
    private String downloadFooterMessage;
    /**
     * Numeric rather than Boolean, so it reads 0 or 1 values.
     */
    @SerializedName("use_for_development")
    @Expose
    private Long useForDevelopment;
    /**
     * Raw date text, not parsed here.
     */
    @SerializedName("date_last_login")
    @Expose
    private String dateLastLogin;
    /**
     * Separate from currentPromotionId; both can be set at once.
     */
    @SerializedName("promotion_id")
    @Expose
    private Long promotionId;
    /**
     * Held as plain text with no format check.
     */
    @SerializedName("registration_ip")
    @Expose
    private String registrationIp;
    /**
     * Boolean with the same null and unboxing rules as isGroup.
     */
    @SerializedName("is_download_limitable")
    @Expose
    private Boolean isDownloadLimitable;
    /**
     * Boolean with the same null and unboxing rules as isGroup.
     */
    @SerializedName("is_able_to_share")
    @Expose
    private Boolean isAbleToShare;
    /**
     * A String keeps a leading plus sign and leading zeros that a number type would drop.
     */
    @Expose
    private String phone;


    /**
     * No args constructor for use in serialization
     */
    public Account() {
    }

    /**
     * @return The accountId
     */
    public Long getAccountId() {
        // Returns the stored value directly, which is null when the key was absent or null in the
        // JSON.
        return accountId;
    }

    /**
     * @param accountId The account_id
     */
    public void setAccountId(Long accountId) {
        // Setters store the argument as given, null included, with no range or format check.
        this.accountId = accountId;
    }

    /**
     * @return The planId
     */
    public String getPlanId() {
        return planId;
    }

    /**
     * @param planId The plan_id
     */
    public void setPlanId(String planId) {
        this.planId = planId;
    }

    /**
     * @return The domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @param domain The domain
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * @return The address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @param address The address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * @return The zipcode
     */
    public String getZipcode() {
        return zipcode;
    }

    /**
     * @param zipcode The zipcode
     */
    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    /**
     * @return The country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country The country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return The cardType
     */
    public String getCardType() {
        return cardType;
    }

    /**
     * @param cardType The card_type
     */
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * @return The cardEnding
     */
    public String getCardEnding() {
        return cardEnding;
    }

    /**
     * @param cardEnding The card_ending
     */
    public void setCardEnding(String cardEnding) {
        this.cardEnding = cardEnding;
    }

    /**
     * @return The skinTitle
     */
    public String getSkinTitle() {
        return skinTitle;
    }

    /**
     * @param skinTitle The skin_title
     */
    public void setSkinTitle(String skinTitle) {
        this.skinTitle = skinTitle;
    }

    /**
     * @return The skinLogo
     */
    public String getSkinLogo() {
        return skinLogo;
    }

    /**
     * @param skinLogo The skin_logo
     */
    public void setSkinLogo(String skinLogo) {
        this.skinLogo = skinLogo;
    }

    /**
     * @return The skinHeaderColour
     */
    public String getSkinHeaderColour() {
        return skinHeaderColour;
    }

    /**
     * @param skinHeaderColour The skin_header_colour
     */
    public void setSkinHeaderColour(String skinHeaderColour) {
        this.skinHeaderColour = skinHeaderColour;
    }

    /**
     * @return The skinHeaderText
     */
    public String getSkinHeaderText() {
        return skinHeaderText;
    }

    /**
     * @param skinHeaderText The skin_header_text
     */
    public void setSkinHeaderText(String skinHeaderText) {
        this.skinHeaderText = skinHeaderText;
    }

    /**
     * @return The skinTabsColour
     */
    public String getSkinTabsColour() {
        return skinTabsColour;
    }

    /**
     * @param skinTabsColour The skin_tabs_colour
     */
    public void setSkinTabsColour(String skinTabsColour) {
        this.skinTabsColour = skinTabsColour;
    }

    /**
     * @return The skinTabsText
     */
    public String getSkinTabsText() {
        return skinTabsText;
    }

    /**
     * @param skinTabsText The skin_tabs_text
     */
    public void setSkinTabsText(String skinTabsText) {
        this.skinTabsText = skinTabsText;
    }

    /**
     * @return The skinLoginDark
     */
    public String getSkinLoginDark() {
        return skinLoginDark;
    }

    /**
     * @param skinLoginDark The skin_login_dark
     */
    public void setSkinLoginDark(String skinLoginDark) {
        this.skinLoginDark = skinLoginDark;
    }

    /**
     * @return The dateModified
     */
    public String getDateModified() {
        return dateModified;
    }

    /**
     * @param dateModified The date_modified
     */
    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    /**
     * @return The mailsLimit
     */
    public Long getMailsLimit() {
        return mailsLimit;
    }

    /**
     * @param mailsLimit The mails_limit
     */
    public void setMailsLimit(Long mailsLimit) {
        this.mailsLimit = mailsLimit;
    }

    /**
     * @return The todayMails
     */
    public Long getTodayMails() {
        return todayMails;
    }

    /**
     * @param todayMails The today_mails
     */
    public void setTodayMails(Long todayMails) {
        this.todayMails = todayMails;
    }

    /**
     * @return The maxTodayMails
     */
    public Long getMaxTodayMails() {
        return maxTodayMails;
    }

    /**
     * @param maxTodayMails The max_today_mails
     */
    public void setMaxTodayMails(Long maxTodayMails) {
        this.maxTodayMails = maxTodayMails;
    }

    /**
     * @return The isGroup
     */
    public Boolean getIsGroup() {
        return isGroup;
    }

    /**
     * @param isGroup The is_group
     */
    public void setIsGroup(Boolean isGroup) {
        this.isGroup = isGroup;
    }

    /**
     * @return The isPrivileged
     */
    public Boolean getIsPrivileged() {
        return isPrivileged;
    }

    /**
     * @param isPrivileged The is_privileged
     */
    public void setIsPrivileged(Boolean isPrivileged) {
        this.isPrivileged = isPrivileged;
    }

    /**
     * @return The sendsUsed
     */
    public Long getSendsUsed() {
        // May return null; unboxing into a long without a check throws NullPointerException.
        return sendsUsed;
    }

    /**
     * @param sendsUsed The sends_used
     */
    public void setSendsUsed(Long sendsUsed) {
        // Only this field changes; sendsRemaining and sendsUsedPercent keep their old values.
        this.sendsUsed = sendsUsed;
    }

    /**
     * @return The sendsMax
     */
    public Long getSendsMax() {
        return sendsMax;
    }

    /**
     * @param sendsMax The sends_max
     */
    public void setSendsMax(Long sendsMax) {
        this.sendsMax = sendsMax;
    }

    /**
     * @return The sendsRemaining
     */
    public Long getSendsRemaining() {
        return sendsRemaining;
    }

    /**
     * @param sendsRemaining The sends_remaining
     */
    public void setSendsRemaining(Long sendsRemaining) {
        this.sendsRemaining = sendsRemaining;
    }

    /**
     * @return The sendsUsedPercent
     */
    public Long getSendsUsedPercent() {
        return sendsUsedPercent;
    }

    /**
     * @param sendsUsedPercent The sends_used_percent
     */
    public void setSendsUsedPercent(Long sendsUsedPercent) {
        this.sendsUsedPercent = sendsUsedPercent;
    }

    /**
     * @return The storageUsed
     */
    public Long getStorageUsed() {
        return storageUsed;
    }

    /**
     * @param storageUsed The storage_used
     */
    public void setStorageUsed(Long storageUsed) {
        this.storageUsed = storageUsed;
    }

    /**
     * @return The storageMax
     */
    public Long getStorageMax() {
        return storageMax;
    }

    /**
     * @param storageMax The storage_max
     */
    public void setStorageMax(Long storageMax) {
        this.storageMax = storageMax;
    }

    /**
     * @return The storageRemaining
     */
    public Long getStorageRemaining() {
        return storageRemaining;
    }

    /**
     * @param storageRemaining The storage_remaining
     */
    public void setStorageRemaining(Long storageRemaining) {
        this.storageRemaining = storageRemaining;
    }

    /**
     * @return The storageUsedPercent
     */
    public Long getStorageUsedPercent() {
        return storageUsedPercent;
    }

    /**
     * @param storageUsedPercent The storage_used_percent
     */
    public void setStorageUsedPercent(Long storageUsedPercent) {
        this.storageUsedPercent = storageUsedPercent;
    }

    /**
     * @return The skinStylesheet
     */
    public Object getSkinStylesheet() {
        // The result's runtime type depends on the JSON, so check it with instanceof before
        // casting.
        return skinStylesheet;
    }

    /**
     * @param skinStylesheet The skin_stylesheet
     */
    public void setSkinStylesheet(Object skinStylesheet) {
        this.skinStylesheet = skinStylesheet;
    }

    /**
     * @return The downloadsPerDay
     */
    public Long getDownloadsPerDay() {
        return downloadsPerDay;
    }

    /**
     * @param downloadsPerDay The downloads_per_day
     */
    public void setDownloadsPerDay(Long downloadsPerDay) {
        this.downloadsPerDay = downloadsPerDay;
    }

    /**
     * @return The daysLeftToClose
     */
    public Object getDaysLeftToClose() {
        // The result is a Double for a numeric JSON value, not a Long or Integer.
        return daysLeftToClose;
    }

    /**
     * @param daysLeftToClose The days_left_to_close
     */
    public void setDaysLeftToClose(Object daysLeftToClose) {
        this.daysLeftToClose = daysLeftToClose;
    }

    /**
     * @return The hoursLeftToClose
     */
    public Object getHoursLeftToClose() {
        return hoursLeftToClose;
    }

    /**
     * @param hoursLeftToClose The hours_left_to_close
     */
    public void setHoursLeftToClose(Object hoursLeftToClose) {
        this.hoursLeftToClose = hoursLeftToClose;
    }

    /**
     * @return The minutesLeftToClose
     */
    public Object getMinutesLeftToClose() {
        return minutesLeftToClose;
    }

    /**
     * @param minutesLeftToClose The minutes_left_to_close
     */
    public void setMinutesLeftToClose(Object minutesLeftToClose) {
        this.minutesLeftToClose = minutesLeftToClose;
    }

    /**
     * @return The willCloseIn
     */
    public Object getWillCloseIn() {
        return willCloseIn;
    }

    /**
     * @param willCloseIn The will_close_in
     */
    public void setWillCloseIn(Object willCloseIn) {
        this.willCloseIn = willCloseIn;
    }

    /**
     * @return The cardHolderName
     */
    public String getCardHolderName() {
        return cardHolderName;
    }

    /**
     * @param cardHolderName The card_holder_name
     */
    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    /**
     * @return The emailLogo
     */
    public Object getEmailLogo() {
        return emailLogo;
    }

    /**
     * @param emailLogo The email_logo
     */
    public void setEmailLogo(Object emailLogo) {
        this.emailLogo = emailLogo;
    }

    /**
     * @return The removeDropsendReferences
     */
    public Boolean getRemoveDropsendReferences() {
        return removeDropsendReferences;
    }

    /**
     * @param removeDropsendReferences The remove_dropsend_references
     */
    public void setRemoveDropsendReferences(Boolean removeDropsendReferences) {
        this.removeDropsendReferences = removeDropsendReferences;
    }

    /**
     * @return The mailsPerDay
     */
    public Object getMailsPerDay() {
        return mailsPerDay;
    }

    /**
     * @param mailsPerDay The mails_per_day
     */
    public void setMailsPerDay(Object mailsPerDay) {
        this.mailsPerDay = mailsPerDay;
    }

    /**
     * @return The extraSendsNum
     */
    public Long getExtraSendsNum() {
        return extraSendsNum;
    }

    /**
     * @param extraSendsNum The extra_sends_num
     */
    public void setExtraSendsNum(Long extraSendsNum) {
        this.extraSendsNum = extraSendsNum;
    }

    /**
     * @return The extraSendsExpireAt
     */
    public Object getExtraSendsExpireAt() {
        return extraSendsExpireAt;
    }

    /**
     * @param extraSendsExpireAt The extra_sends_expire_at
     */
    public void setExtraSendsExpireAt(Object extraSendsExpireAt) {
        this.extraSendsExpireAt = extraSendsExpireAt;
    }

    /**
     * @return The isBusiness
     */
    public Boolean getIsBusiness() {
        return isBusiness;
    }

    /**
     * @param isBusiness The is_business
     */
    public void setIsBusiness(Boolean isBusiness) {
        this.isBusiness = isBusiness;
    }

    /**
     * @return The vatNumber
     */
    public Object getVatNumber() {
        return vatNumber;
    }

    /**
     * @param vatNumber The vat_number
     */
    public void setVatNumber(Object vatNumber) {
        this.vatNumber = vatNumber;
    }

    /**
     * @return The sendInvoices
     */
    public Long getSendInvoices() {
        return sendInvoices;
    }

    /**
     * @param sendInvoices The send_invoices
     */
    public void setSendInvoices(Long sendInvoices) {
        this.sendInvoices = sendInvoices;
    }

    /**
     * @return The deleteExternalsAfterDays
     */
    public Long getDeleteExternalsAfterDays() {
        return deleteExternalsAfterDays;
    }

    /**
     * @param deleteExternalsAfterDays The delete_externals_after_days
     */
    public void setDeleteExternalsAfterDays(Long deleteExternalsAfterDays) {
        this.deleteExternalsAfterDays = deleteExternalsAfterDays;
    }

    /**
     * @return The isDeleteExternalsAfterDays
     */
    public Long getIsDeleteExternalsAfterDays() {
        return isDeleteExternalsAfterDays;
    }

    /**
     * @param isDeleteExternalsAfterDays The is_delete_externals_after_days
     */
    public void setIsDeleteExternalsAfterDays(Long isDeleteExternalsAfterDays) {
        this.isDeleteExternalsAfterDays = isDeleteExternalsAfterDays;
    }

    /**
     * @return The currentPromotionId
     */
    public Long getCurrentPromotionId() {
        return currentPromotionId;
    }

    /**
     * @param currentPromotionId The current_promotion_id
     */
    public void setCurrentPromotionId(Long currentPromotionId) {
        this.currentPromotionId = currentPromotionId;
    }

    /**
     * @return The deleted
     */
    public Long getDeleted() {
        return deleted;
    }

    /**
     * @param deleted The deleted
     */
    public void setDeleted(Long deleted) {
        this.deleted = deleted;
    }

    /**
     * @return The dateDeactivated
     */
    public String getDateDeactivated() {
        return dateDeactivated;
    }

    /**
     * @param dateDeactivated The date_deactivated
     */
    public void setDateDeactivated(String dateDeactivated) {
        this.dateDeactivated = dateDeactivated;
    }

    /**
     * @return The dateCcExpires
     */
    public String getDateCcExpires() {
        return dateCcExpires;
    }

    /**
     * @param dateCcExpires The date_cc_expires
     */
    public void setDateCcExpires(String dateCcExpires) {
        this.dateCcExpires = dateCcExpires;
    }

    /**
     * @return The nextRequestedAt
     */
    public Object getNextRequestedAt() {
        return nextRequestedAt;
    }

    /**
     * @param nextRequestedAt The next_requested_at
     */
    public void setNextRequestedAt(Object nextRequestedAt) {
        this.nextRequestedAt = nextRequestedAt;
    }

    /**
     * @return The nextCancelRequestedAt
     */
    public Object getNextCancelRequestedAt() {
        return nextCancelRequestedAt;
    }

    /**
     * @param nextCancelRequestedAt The next_cancel_requested_at
     */
    public void setNextCancelRequestedAt(Object nextCancelRequestedAt) {
        this.nextCancelRequestedAt = nextCancelRequestedAt;
    }

    /**
     * @return The costPlanByYearlyBilling
     */
    public Long getCostPlanByYearlyBilling() {
        return costPlanByYearlyBilling;
    }

    /**
     * @param costPlanByYearlyBilling The cost_plan_by_yearly_billing
     */
    public void setCostPlanByYearlyBilling(Long costPlanByYearlyBilling) {
        this.costPlanByYearlyBilling = costPlanByYearlyBilling;
    }

    /**
     * @return The paymentType
     */
    public Long getPaymentType() {
        return paymentType;
    }

    /**
     * @param paymentType The payment_type
     */
    public void setPaymentType(Long paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * @return The downloadFooterMessage
     */
    public String getDownloadFooterMessage() {
        return downloadFooterMessage;
    }

    /**
     * @param downloadFooterMessage The download_footer_message
     */
    public void setDownloadFooterMessage(String downloadFooterMessage) {
        this.downloadFooterMessage = downloadFooterMessage;
    }

    /**
     * @return The useForDevelopment
     */
    public Long getUseForDevelopment() {
        return useForDevelopment;
    }

    /**
     * @param useForDevelopment The use_for_development
     */
    public void setUseForDevelopment(Long useForDevelopment) {
        this.useForDevelopment = useForDevelopment;
    }

    /**
     * @return The dateLastLogin
     */
    public String getDateLastLogin() {
        return dateLastLogin;
    }

    /**
     * @param dateLastLogin The date_last_login
     */
    public void setDateLastLogin(String dateLastLogin) {
        this.dateLastLogin = dateLastLogin;
    }

    /**
     * @return The promotionId
     */
    public Long getPromotionId() {
        return promotionId;
    }

    /**
     * @param promotionId The promotion_id
     */
    public void setPromotionId(Long promotionId) {
        this.promotionId = promotionId;
    }

    /**
     * @return The registrationIp
     */
    public String getRegistrationIp() {
        return registrationIp;
    }

    /**
     * @param registrationIp The registration_ip
     */
    public void setRegistrationIp(String registrationIp) {
        this.registrationIp = registrationIp;
    }

    /**
     * @return The isDownloadLimitable
     */
    public Boolean getIsDownloadLimitable() {
        return isDownloadLimitable;
    }

    /**
     * @param isDownloadLimitable The is_download_limitable
     */
    public void setIsDownloadLimitable(Boolean isDownloadLimitable) {
        this.isDownloadLimitable = isDownloadLimitable;
    }

    /**
     * @return The isAbleToShare
     */
    public Boolean getIsAbleToShare() {
        return isAbleToShare;
    }

    /**
     * @param isAbleToShare The is_able_to_share
     */
    public void setIsAbleToShare(Boolean isAbleToShare) {
        this.isAbleToShare = isAbleToShare;
    }

    /**
     * @return The phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @param phone The phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Lists every field in declaration order, so a field added to the class must also be added
     * here by hand to appear.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes and others are not, so a null planId prints
        // as planId='null' while a null accountId prints as accountId=null; for example an account
        // with id 5 and no plan starts "Account{accountId=5, planId='null', ...".
        return "Account{" +
                "accountId=" + accountId +
                ", planId='" + planId + '\'' +
                ", domain='" + domain + '\'' +
                ", address='" + address + '\'' +
                ", zipcode='" + zipcode + '\'' +
                ", country='" + country + '\'' +
                ", cardType='" + cardType + '\'' +
                ", cardEnding='" + cardEnding + '\'' +
                ", skinTitle='" + skinTitle + '\'' +
                ", skinLogo='" + skinLogo + '\'' +
                ", skinHeaderColour='" + skinHeaderColour + '\'' +
                ", skinHeaderText='" + skinHeaderText + '\'' +
                ", skinTabsColour='" + skinTabsColour + '\'' +
                ", skinTabsText='" + skinTabsText + '\'' +
                ", skinLoginDark='" + skinLoginDark + '\'' +
                ", dateModified='" + dateModified + '\'' +
                ", mailsLimit=" + mailsLimit +
                ", todayMails=" + todayMails +
                ", maxTodayMails=" + maxTodayMails +
                ", isGroup=" + isGroup +
                ", isPrivileged=" + isPrivileged +
                ", sendsUsed=" + sendsUsed +
                ", sendsMax=" + sendsMax +
                ", sendsRemaining=" + sendsRemaining +
                ", sendsUsedPercent=" + sendsUsedPercent +
                ", storageUsed=" + storageUsed +
                ", storageMax=" + storageMax +
                ", storageRemaining=" + storageRemaining +
                ", storageUsedPercent=" + storageUsedPercent +
                ", skinStylesheet=" + skinStylesheet +
                ", downloadsPerDay=" + downloadsPerDay +
                ", daysLeftToClose=" + daysLeftToClose +
                ", hoursLeftToClose=" + hoursLeftToClose +
                ", minutesLeftToClose=" + minutesLeftToClose +
                ", willCloseIn=" + willCloseIn +
                ", cardHolderName='" + cardHolderName + '\'' +
                ", emailLogo=" + emailLogo +
                ", removeDropsendReferences=" + removeDropsendReferences +
                ", mailsPerDay=" + mailsPerDay +
                ", extraSendsNum=" + extraSendsNum +
                ", extraSendsExpireAt=" + extraSendsExpireAt +
                ", isBusiness=" + isBusiness +
                ", vatNumber=" + vatNumber +
                ", sendInvoices=" + sendInvoices +
                ", deleteExternalsAfterDays=" + deleteExternalsAfterDays +
                ", isDeleteExternalsAfterDays=" + isDeleteExternalsAfterDays +
                ", currentPromotionId=" + currentPromotionId +
                ", deleted=" + deleted +
                ", dateDeactivated='" + dateDeactivated + '\'' +
                ", dateCcExpires='" + dateCcExpires + '\'' +
                ", nextRequestedAt=" + nextRequestedAt +
                ", nextCancelRequestedAt=" + nextCancelRequestedAt +
                ", costPlanByYearlyBilling=" + costPlanByYearlyBilling +
                ", paymentType=" + paymentType +
                ", downloadFooterMessage='" + downloadFooterMessage + '\'' +
                ", useForDevelopment=" + useForDevelopment +
                ", dateLastLogin='" + dateLastLogin + '\'' +
                ", promotionId=" + promotionId +
                ", registrationIp='" + registrationIp + '\'' +
                ", isDownloadLimitable=" + isDownloadLimitable +
                ", isAbleToShare=" + isAbleToShare +
                ", phone='" + phone + '\'' +
                '}';
    }
}
