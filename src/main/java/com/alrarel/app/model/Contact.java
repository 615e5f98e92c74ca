package com.alrarel.app.model;

/**
 * A contact from the device address book, with the app member id once the server has matched it.
 * Built through ContactBuilder.
 */
public class Contact {
    private final String contactId;
    private String lookupKey;
    private String displayName;
    private String sortKey;
    private String phoneNumber;
    private String emailAddress;
    private String profilePicUri;
    private String memberId;
    private long syncedAt;

    private Contact(ContactBuilder builder) {
        this.contactId = builder.contactId;
        this.lookupKey = builder.lookupKey;
        this.displayName = builder.displayName;
        this.sortKey = builder.sortKey;
        this.phoneNumber = builder.phoneNumber;
        this.emailAddress = builder.emailAddress;
        this.profilePicUri = builder.profilePicUri;
        this.memberId = builder.memberId;
        this.syncedAt = builder.syncedAt;
    }

    public String getContactId() { return contactId; }
    public String getLookupKey() { return lookupKey; }
    public String getDisplayName() { return displayName; }
    public String getSortKey() { return sortKey; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getEmailAddress() { return emailAddress; }
    public String getProfilePicUri() { return profilePicUri; }
    public String getMemberId() { return memberId; }
    public void setMemberId(String memberId) { this.memberId = memberId; }
    public long getSyncedAt() { return syncedAt; }

    public static class ContactBuilder {
        private final String contactId;
        private String lookupKey;
        private String displayName;
        private String sortKey;
        private String phoneNumber;
        private String emailAddress;
        private String profilePicUri;
        private String memberId;
        private long syncedAt;

        public ContactBuilder(String contactId) {
            this.contactId = contactId;
        }

        public ContactBuilder(String contactId, String lookupKey) {
            this.contactId = contactId;
            this.lookupKey = lookupKey;
        }

        public ContactBuilder lookupKey(String lookupKey) { this.lookupKey = lookupKey; return this; }
        public ContactBuilder displayName(String displayName) { this.displayName = displayName; return this; }
        public ContactBuilder sortKey(String sortKey) { this.sortKey = sortKey; return this; }
        public ContactBuilder phoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; return this; }
        public ContactBuilder emailAddress(String emailAddress) { this.emailAddress = emailAddress; return this; }
        public ContactBuilder profilePicUri(String profilePicUri) { this.profilePicUri = profilePicUri; return this; }
        public ContactBuilder memberId(String memberId) { this.memberId = memberId; return this; }
        public ContactBuilder syncedAt(long syncedAt) { this.syncedAt = syncedAt; return this; }

        public Contact build() {
            return new Contact(this);
        }
    }
}
