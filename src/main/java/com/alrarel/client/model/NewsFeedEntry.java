/*
 * Models a news feed item whose event kind is parsed from a wire string. An entry is built either
 * directly from a title, description and picture, or through a chained builder keyed by the
 * connected member id. The builder copies its fields into the entry on build, and isValid decides
 * from the title and event type whether an entry is usable.
 */
package com.alrarel.client.model;

import com.alrarel.client.utils.Strings;

import org.json.JSONArray;

public class NewsFeedEntry {
 static public enum EventType {
	 YOUR_TOP_APPS_EVENT_V1("your_top_apps_event_v1"),
	 MEMBER_EVENT_V1("member_event_v1");

	 private final String name;

	 EventType(String name) {
		 this.name = name;
	 }

	 public String toString() {
		 return getValue();
	 }

	 public String getValue() {
		 return name;
	 }

	 /**
	  * Matching ignores case, so "MEMBER_EVENT_V1" resolves to MEMBER_EVENT_V1; unknown or null
	  * input returns null, which later makes isValid false.
	  */
	 static public EventType getEnum(String value) {
		 for (EventType eventType : EventType.values()) {
			 if(eventType.getValue().equalsIgnoreCase(value)) {
				 return eventType;
			 }
		 }
		 return null;
	 }
 }

 private JSONArray packageIds;
 private String  connectedMemberId;
 private String  title,description;
 private String profilePicUri;
 private String connectedPhoneNumber;
 private EventType eventType;
 private String createdAt;
 private String offerId;

 /**
  * This leaves eventType null, and nothing else sets it, so entries made here never pass isValid.
  */
 public NewsFeedEntry(String title, String description, String profilePicUri) {
		this.title=title;
		this.description=description;
		this.profilePicUri=profilePicUri;
	}

 /**
  * No picture URI is copied because the builder has none; set it afterwards with setProfilePicUri.
  * The package id array is stored by reference, not copied.
  */
 public NewsFeedEntry (NewsFeedEntryBuilder newsFeedEntryBuilder) {
	 this.title = newsFeedEntryBuilder.title;
	 this.description = newsFeedEntryBuilder.description;
	 this.connectedMemberId = newsFeedEntryBuilder.connectedMemberId;
	 this.eventType = newsFeedEntryBuilder.eventType;	
	 this.connectedPhoneNumber = newsFeedEntryBuilder.connectedPhoneNumber;
	 this.createdAt = newsFeedEntryBuilder.createdAt;
	 this.offerId = newsFeedEntryBuilder.offerId;
	 this.packageIds = newsFeedEntryBuilder.packageIds;
 }

 public String getPhoneNumber(){
	 return connectedPhoneNumber;
 }

 public String getTitle() 
 {
	 return title;
 }
 public String getDescription() 
 { 
	 return description;
 }

 public void setDescription(String description)
 {
	 this.description=description;
 }

 public String getProfilePicUri()
 {
	 return  profilePicUri;
 }

 public String getConnectedMemberId() {
	 return  connectedMemberId;
 }

 public String getCreatedAt() {
	 return createdAt;
 }

 public EventType getEventType() {
	 return eventType;
 }

 public String getOfferId() {
	 return offerId;
 }

 public void setTitle(String title){
	 this.title=title;
 }

 public void setProfilePicUri(String picUri){
	 this.profilePicUri=picUri;
 }

 /**
  * True only when Strings.isBlank reports the title as not blank and an event type is set;
  * description, member id and the other fields are not checked.
  */
 public boolean isValid() {
	 return (!Strings.isBlank(title) && eventType != null);
 }

 /**
  * Each setter returns the same builder so calls can be chained. build can be called more than
  * once, and each call yields a new entry holding the current values.
  */
 public static class NewsFeedEntryBuilder {
	 private String  connectedMemberId;
	 private String  title,description;        
	 private String connectedPhoneNumber;
	 private EventType eventType;
	 private String createdAt;
	 private String offerId;
	 private JSONArray packageIds;

	 public NewsFeedEntryBuilder(String connectedMemberId) {
		  this.connectedMemberId = connectedMemberId;
	 }
	 
	 public NewsFeedEntryBuilder title (String title) {
		 this.title = title;
		 return this;
	 }

	 public NewsFeedEntryBuilder connectedPhoneNumber(String connectedPhoneNumber ) {
		 this.connectedPhoneNumber = connectedPhoneNumber;
		 return this;
	 }

	 public NewsFeedEntryBuilder description  (String description) {
		  this.description = description;
		  return this;
	 }

	 public NewsFeedEntryBuilder createdAt  (String createdAt){
		  this.createdAt = createdAt;
		  return this;
	 }
	 
	 public NewsFeedEntryBuilder eventType  (EventType eventType) {
		 this.eventType = eventType;
		  return this;
	 }
	 
	 public NewsFeedEntryBuilder offerId (String offerId){
		  this.offerId = offerId;
		  return this;
	 }

	 public NewsFeedEntryBuilder packageIds(JSONArray packageIds) {
		 this.packageIds = packageIds;
		 return this;
	 }

	 public NewsFeedEntry build () {
		  return new NewsFeedEntry(this);
	 }
	 
 }

 public JSONArray getPackageIds() {
	 return packageIds;
 }
}
