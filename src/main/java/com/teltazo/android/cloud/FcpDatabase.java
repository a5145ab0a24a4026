/*
 * Defines the app's local SQLite schema as DDL string constants and builds it through Android's
 * SQLiteOpenHelper. The tables fall into three groups: users and their login, preferences, rights,
 * locations and contacts; home accounts, persons and family links between accounts; and picture
 * carts, cloud folders and files. onCreate calls one builder per group. Each builder handles one
 * table at a time: it drops the table if it exists, creates it, then creates its indexes.
 * onUpgrade runs the same path. The extra close(db) helper closes a database handle without
 * letting SQLException escape.
 */
package com.teltazo.android.cloud;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * None of the tables declares a PRIMARY KEY or foreign keys, so every table keeps SQLite's
 * implicit rowid. Key uniqueness comes only from the UNIQUE indexes defined next to each table.
 * Relations between tables, such as user_id or cart_id, are not checked by the database.
 */
public class FcpDatabase extends SQLiteOpenHelper {


	/**
	 * File name used only by the Context-only constructor; the other constructors take the name
	 * from the caller.
	 */
	public final static String DATABASE_NAME = "fcp.db";
	/**
	 * Default version for the constructors that take none. A database opened with a higher number
	 * than the one stored in the file triggers onUpgrade, which rebuilds every table.
	 */
	public final static int DATABASE_VERSION = 1;
	

	
	/**
	 * ********************** Users
	 * ************************************************
	 */
	
	private final static String fcp_user_D =
			" DROP TABLE IF EXISTS fcp_user ";
	/**
	 * SQLite does not enforce VARCHAR(n) lengths, and DATETIME is stored with numeric affinity, so
	 * longer strings or text dates are accepted as given.
	 */
	private final static String fcp_user_C =
			" CREATE TABLE fcp_user ( \n"
			+ "	user_id        	INT NOT NULL, \n"
			+ "	h_version      	INT NULL, \n"
			+ "	from_type      	INT		  	NULL, \n"
			+ "	login_id   		VARCHAR(32) NULL, \n"
			+ "	last_name		VARCHAR(40)	NULL, \n"
			+ "	first_name		VARCHAR(40)	NULL, \n"
			+ "	entry_id       	INT 	 NULL, \n"
			+ "	entry_date	 	DATETIME NULL, \n"
			+ "	delete_id      	INT 	 NULL, \n"
			+ "	delete_date    	DATETIME NULL, \n"
			+ "	update_id      	INT 	 NULL, \n" 
			+ "	update_date    	DATETIME NULL \n"
			+ " ) ";
	
	
	/**
	 * Makes user_id unique: a second insert with the same user_id fails with a constraint error
	 * instead of adding a row.
	 */
	private final static String fcp_user_I1 =
			" CREATE UNIQUE INDEX fcp_user_I1 ON fcp_user(user_id) ";
		

	
	private final static String fcp_user_login_D =
	" DROP TABLE IF EXISTS fcp_user_login ";
	/**
	 * password is NOT NULL, so any insert into this table must supply it or it fails.
	 */
	private final static String fcp_user_login_C =
	" CREATE TABLE fcp_user_login ( \n"
		+ "	user_id		INT	 NOT NULL, \n"
		+ "	active		INT	  	 NULL, \n"
		+ "	password	VARCHAR(32)	NOT 	NULL, \n"
		+ "	last_login_date		DATETIME	NULL, \n"
		+ "	last_fail_date		DATETIME	NULL, \n"
		+ "	last_pwd_date		DATETIME	NULL, \n"
		+ "	failure_count		INT			NULL, \n"
		+ "	status_datetime		DATETIME	NULL, \n"
		+ "	status_update_id	INT			NULL, \n"
		+ "	is_temp_pwd_login	INT			NULL, \n"
		+ "	remind_mail			INT			NULL \n"
		+ " ) ";
		
	/**
	 * Allows one login row per user_id.
	 */
	private final static String fcp_user_login_I1 =
	" CREATE UNIQUE INDEX fcp_user_login_I1 ON fcp_user_login(user_id) ";
	
	

	private final static String fcp_user_pref_D =
		" DROP TABLE IF EXISTS fcp_user_pref ";
	/**
	 * Holds name/value preference pairs per user; pref_type is the name and must be present.
	 */
	private final static String fcp_user_pref_C =
	" CREATE TABLE fcp_user_pref ( \n"
		+ "	user_id		INT  NOT  	 NULL, \n"
		+ "	pref_type	VARCHAR(128) NOT NULL, \n"
		+ "	pref		VARCHAR(255) NULL, \n"
		+ "	update_date	DATETIME 	 NULL \n"
		+ " ) ";
		
	/**
	 * The composite key allows one value per preference name per user: (5, 'lang') can exist once,
	 * while (5, 'theme') and (6, 'lang') are separate rows.
	 */
	private final static String fcp_user_pref_I1 =
	" CREATE UNIQUE INDEX fcp_user_pref_I1 ON fcp_user_pref(user_id, pref_type) ";
	
	private final static String fcp_user_right_D =
	" DROP TABLE IF EXISTS fcp_user_right ";
	/**
	 * One rights row per user (see the index below), carrying an admin flag and the usual
	 * entry/delete/update audit columns.
	 */
	private final static String fcp_user_right_C =
	" CREATE TABLE fcp_user_right ( \n"
		+ "	user_id	INT NOT NULL, \n"
		+ "	is_admin	INT NULL, \n"
		+ "	entry_id		INT    	 NULL, \n"
		+ "	entry_date	 	DATETIME NULL, \n"
		+ "	delete_id      	INT 	 NULL, \n" 
		+ "	delete_date    	DATETIME NULL, \n"
		+ "	update_id      	INT 	 NULL, \n" 
		+ "	update_date    	DATETIME NULL	 \n"
		+ " ) ";
		
	/**
	 * Unique on user_id alone, so each user has at most one rights row.
	 */
	private final static String fcp_user_right_I1 =
	" CREATE UNIQUE INDEX fcp_user_right_I1 ON fcp_user_right(user_id) ";
	
	
	private final static String fcp_user_location_D =
	" DROP TABLE IF EXISTS fcp_user_location ";
	/**
	 * A user can have several locations, told apart by loc_no; both columns are required.
	 */
	private final static String fcp_user_location_C =
	" CREATE TABLE fcp_user_location ( \n"
	+ "	user_id		INT NOT   	NULL, \n"
	+ "	loc_no		INT	NOT    	NULL, \n"
	+ "	h_version	INT	     	NULL, \n"
	+ "	loc_type			INT	     		NULL, \n"
	+ "	loc_name			VARCHAR(100)	NULL, \n"
	+ "	primary_contact		INT	     		NULL, \n"
	+ "	street_address		VARCHAR(160)	NULL, \n" 
	+ "	po_box				VARCHAR(60)		NULL, \n"
	+ "	city				VARCHAR(60)		NULL, \n" 
	+ "	state				VARCHAR(60)		NULL, \n"
	+ "	zip_code			CHAR(10)		NULL, \n"
	+ "	country				CHAR(2)			NULL, \n"
	+ "	entry_id		INT    	 NULL, \n"
	+ "	entry_date	 	DATETIME NULL, \n"
	+ "	delete_id      	INT 	 NULL, \n" 
	+ "	delete_date    	DATETIME NULL, \n"
	+ "	update_id      	INT 	 NULL, \n" 
	+ "	update_date    	DATETIME NULL \n"
	+ " ) ";
	
	/**
	 * loc_no only needs to be unique within a user: (1,1) and (2,1) can coexist, but a second
	 * (1,1) is rejected.
	 */
	private final static String fcp_user_location_I1 =
		" CREATE UNIQUE INDEX fcp_user_location_I1 ON fcp_user_location(user_id,loc_no) ";
	
	private final static String fcp_user_contacts_D =
			" DROP TABLE IF EXISTS fcp_user_contacts ";
	/**
	 * Contacts hang under a location, so a contact is identified by the triple user_id, loc_no and
	 * contact_no.
	 */
	private final static String fcp_user_contacts_C =
			" CREATE TABLE fcp_user_contacts ( \n"
			+ "	user_id		INT NOT   	NULL, \n"
			+ "	loc_no		INT	NOT    	NULL, \n"
			+ "	contact_no	INT	NOT    	NULL, \n"
			+ "	h_version	INT	     	NULL, \n"
			+ "	contact_type	INT				NULL, \n"
			+ "	title			VARCHAR(40)		NULL, \n"
			+ "	contact_name	VARCHAR(40)		NULL, \n"
			+ "	email_address	VARCHAR(50)		NULL, \n"
			+ "	phone_no		VARCHAR(14)		NULL, \n"
			+ "	fax_no			VARCHAR(14)		NULL, \n"
			+ "	entry_id		INT    	 NULL, \n"
			+ "	entry_date	 	DATETIME NULL, \n"
			+ "	delete_id      	INT 	 NULL, \n"
			+ "	delete_date    	DATETIME NULL, \n"
			+ "	update_id      	INT 	 NULL, \n"
			+ "	update_date    	DATETIME NULL \n"
			+ " ) ";
	
	/**
	 * Three-column key, for example (1,1,1) and (1,1,2) are two contacts of location 1 of user 1.
	 */
	private final static String fcp_user_contacts_I1 =
			" CREATE UNIQUE INDEX fcp_user_contacts_I1 ON fcp_user_contacts(user_id, loc_no,contact_no) ";
	

	/**
	 * ********************** Family
	 * ************************************************
	 */
	
	
	private static final String home_account_C = 
			" CREATE TABLE home_account ( \n"
			+ "	home_acct_no 	INT NOT NULL, \n"
			+ "	h_version		INT 	NULL, \n"
			+ "	home_name		VARCHAR(60) NOT	NULL, \n"
			+ "	loc_name		varchar(60) NOT	NULL, \n"			
			+ "	street_address	VARCHAR(160)	NULL, \n"
			+ "	po_box			VARCHAR(60)		NULL, \n"
			+ "	city			VARCHAR(60)		NULL, \n"
			+ "	state			VARCHAR(60)		NULL, \n"
			+ "	zip_code		CHAR(10)		NULL, \n"
			+ "	country			CHAR(2)			NULL, \n"	
			+ "	phone_no		VARCHAR(14)		NULL, \n"	
			+ "	primary_contact		INT	     	NULL, \n"
			+ "	service_terr		INT	     	NULL, \n"
			+ "	company_no			INT	     	NULL, \n"
			+ "	restricted			CHAR(1)		NULL, \n"			
			+ "	discontinued		CHAR(1)		NULL, \n"		
			+ "	password		VARCHAR(32)		NULL, \n"	
			+ "	lng				VARCHAR(64)		NULL, \n"	
			+ "	lat				VARCHAR(64)		NULL, \n"	
			+ "	radius			INT	     	NULL, \n"
			+ "	region_id		INT	     	NULL, \n"
			+ "	header_img		INT	     	NULL, \n"			
			+ "	entry_datetime		DATETIME    NULL, \n"
			+ "	entry_id			INT	     	NULL, \n"
			+ "	delete_datetime		DATETIME	NULL, \n"
			+ "	delete_id			INT	     	NULL, \n"
			+ "	update_datetime		DATETIME	NULL, \n"
			+ "	update_id			INT	     	NULL \n"
			+ " ) ";
	
	

	
	private final static String home_account_D =
			" DROP TABLE IF EXISTS home_account ";
	
	/**
	 * One row per home_acct_no. Coordinates (lng, lat) are stored as text, so callers must parse
	 * them.
	 */
	private final static String home_account_I1 =
			" CREATE UNIQUE INDEX home_account_I1 ON home_account(home_acct_no) ";
	
	/**
	 * Each person row in a home account points to a user, location and contact triple, all three
	 * NOT NULL. role_name is required as well.
	 */
	private static final String home_person_C =
			" CREATE TABLE home_person ( \n"
			+ "	home_acct_no	INT NOT NULL, \n"
			+ "	person_no		INT NOT NULL, \n"
			+ "	h_version		INT 	NULL, \n"
			+ "	role_name	VARCHAR(60) NOT	NULL, \n"
			
			+ "	user_id		INT    		NOT NULL, \n"
			+ "	loc_no		INT	    	NOT	NULL, \n"
			+ "	contact_no	INT	    	NOT	NULL, \n"
			+ "	nick_name	VARCHAR(60)  	NULL, \n"
			+ "	restricted		CHAR(1)		NULL, \n"			
			+ "	discontinued	CHAR(1)		NULL, \n"		
			+ "	last_name		VARCHAR(32)		NULL, \n"
			+ "	first_name		VARCHAR(32)		NULL, \n"
			+ "	phone_no		VARCHAR(32)		NULL, \n"
			+ "	is_admin		INT	     	NULL, \n"
			+ "	header_img		INT	     	NULL, \n"			
			+ "	entry_id		INT    	 NULL, \n"
			+ "	entry_date	 	DATETIME NULL, \n"
			+ "	delete_id      	INT 	 NULL, \n" 
			+ "	delete_date    	DATETIME NULL, \n"
			+ "	update_id      	INT 	 NULL, \n" 
			+ "	update_date    	DATETIME NULL	 \n"
			+ " ) ";	
	
	private final static String home_person_D =
			" DROP TABLE IF EXISTS home_person ";
	
	/**
	 * Person numbers are unique within a home account only.
	 */
	private final static String home_person_I1 =
			" CREATE UNIQUE INDEX home_person_I1 ON home_person(home_acct_no, person_no) ";
	
	/**
	 * Records a request between two home accounts, with reference, date and user id columns for
	 * the request, approval and denial.
	 */
	private final static String family_header_C =
			" CREATE TABLE family_header ( \n"
			+ "	home_acct_from	INT NOT NULL, \n"
			+ "	home_acct_to	INT NOT NULL, \n"
			+ "	h_version		INT 	NULL, \n"
			+ "	home_role_from		CHAR(60) 	NULL, \n"
			+ "	family_type_to		INT 	NULL, \n"
			+ "	home_role_approve	CHAR(60) 	NULL, \n"
			+ "	family_type_approve	INT 	NULL, \n"
			+ "	type			CHAR(10) 	NULL, \n"
			+ "	status			CHAR(1)		NULL, \n"
			+ "	request_ref		VARCHAR(80)	NULL, \n"
			+ "	request_date	DATETIME   	NULL, \n"
			+ "	request_id		INT	     	NULL, \n" 
			
			+ "	approve_ref		VARCHAR(80)	NULL, \n"
			+ "	approve_date	DATETIME	NULL, \n"
			+ "	approve_id		INT	     	NULL, \n" 

			+ "	deny_ref		VARCHAR(80)	NULL, \n"
			+ "	deny_date		DATETIME	NULL, \n"
			+ "	deny_id			INT	     	NULL \n" 			
			+ " ) ";	
	
	private final static String family_header_D =
			" DROP TABLE IF EXISTS family_header ";
	
	/**
	 * The key pair is ordered: (1,2) and (2,1) are two separate rows, so a link recorded from each
	 * side takes two rows.
	 */
	private final static String family_header_I1 =
			" CREATE UNIQUE INDEX family_header_I1 ON family_header(home_acct_from, home_acct_to) ";
	
	
	
	private final static String family_detail_D =
			" DROP TABLE IF EXISTS family_detail ";
	
	/**
	 * Lists members per home account, each with a role and the same required user, location and
	 * contact triple as home_person.
	 */
	private final static String family_detail_C =
			" CREATE TABLE family_detail ( \n"
			+ "	home_acct_no	INT NOT NULL, \n"
			+ "	family_member	INT NOT NULL, \n"
			+ "	h_version		INT 	NULL, \n"
			+ "	family_type_to		INT 	NULL, \n"
			+ "	type			CHAR(10) 	NULL, \n"
			+ "	family_name	VARCHAR(60) NULL, \n"		
			+ "	role_name	VARCHAR(60) NULL, \n"
			+ "	user_id		INT  	NOT NULL, \n"
			+ "	loc_no		INT		NOT	NULL, \n"
			+ "	contact_no	INT		NOT	NULL, \n"
			+ "	nick_name		VARCHAR(60) NULL, \n"
			+ "	restricted		CHAR(1)		NULL, \n"			
			+ "	discontinued	CHAR(1)		NULL, \n"		
			+ "	entry_id		INT    	 NULL, \n"
			+ "	entry_date	 	DATETIME NULL, \n"
			+ "	delete_id      	INT 	 NULL, \n" 
			+ "	delete_date    	DATETIME NULL, \n"
			+ "	update_id      	INT 	 NULL, \n" 
			+ "	update_date    	DATETIME NULL \n"
			+ " ) ";	
	/**
	 * family_member is unique only within one home_acct_no.
	 */
	private final static String family_detail_I1 =
			" CREATE UNIQUE INDEX family_detail_I1 ON family_detail(home_acct_no, family_member) ";
	

	/**
	 * ********************** Pictures
	 * ************************************************
	 */
	
	
	private final static String pic_cart_header_C =
			" CREATE TABLE pic_cart_header ( \n"
			+ "	cart_id		INT	    NOT	NULL, \n"
			+ "	h_version	INT	     	NULL, \n"
			+ "	home_acct_no	INT		NOT	NULL, \n"
			+ "	cart_no			VARCHAR(30)	NULL, \n"
			+ "	service_terr	INT	     	NULL, \n"
			+ "	cart_status		VARCHAR(10)	NULL, \n"			
			+ "	cart_date		DATETIME    NULL, \n"
			+ "	cart_total_file		INT	   	NULL, \n"
			+ "	cart_total_size		DECIMAL(10, 2) 	NULL, \n"
			+ "	cart_from_type		INT	     		NULL, \n"
			+ "	comment				VARCHAR(120) 	NULL, \n"
			+ "	folder_level0		VARCHAR(8) 		NULL, \n"	
			+ "	folder_level1		VARCHAR(8) 		NULL, \n"	
			+ "	folder_level2 		VARCHAR(8) 		NULL, \n"	
			+ "	upload_flag			VARCHAR(2)		NULL, \n"		
			+ "	upload_date			DATETIME	NULL, \n"
			+ "	upload_user			INT	     	NULL, \n"
			+ "	cart_model			INT	     	NULL, \n"
			+ "	to_acct_no			INT	     	NULL, \n"
			+ "	to_user_id			INT	     	NULL, \n"			
			+ "	entry_id		INT    	 NULL, \n"
			+ "	entry_date	 	DATETIME NULL, \n"
			+ "	delete_id      	INT 	 NULL, \n" 
			+ "	delete_date    	DATETIME NULL, \n"
			+ "	update_id      	INT 	 NULL, \n" 
			+ "	update_date    	DATETIME NULL \n"
			+ " ) ";
	
	private final static String pic_cart_header_D =
			" DROP TABLE IF EXISTS pic_cart_header ";
	
	/**
	 * cart_id is globally unique; home_acct_no is required but repeats across carts.
	 */
	private final static String pic_cart_header_I1 =
			" CREATE UNIQUE INDEX pic_cart_header_I1 ON pic_cart_header(cart_id) ";
	
	/**
	 * Non-unique index led by home_acct_no then update_date, which can serve lookups of one
	 * account's carts filtered or sorted by update_date.
	 */
	private final static String pic_cart_header_I2 =
			" CREATE INDEX pic_cart_header_I2 ON pic_cart_header(home_acct_no, update_date) ";
	
	/**
	 * Line items of a cart, numbered by cart_line_no within cart_id. Each line carries file
	 * metadata and a status.
	 */
	private final static String pic_cart_detail_C = 
			" CREATE TABLE pic_cart_detail ( \n"
			+ "	cart_id			INT NOT	NULL, \n"
			+ "	cart_line_no	INT NOT	NULL, \n"
			+ "	h_version		INT		NULL, \n"
			+ "	line_status		VARCHAR(10)	NULL, \n"				
			+ "    file_no         INT  		NULL, \n"
			+ "    file_type       INT  		NULL, \n"
			+ "    file_name       VARCHAR(128) NULL, \n"
			+ "    location        VARCHAR(128) NULL, \n"
			+ "    comment         VARCHAR(128) NULL, \n"
			+ "    create_date 	DATETIME 	 NULL, \n" 
			+ "    file_size	    DECIMAL(10, 2) NULL, \n"
			+ "    voice_file      VARCHAR(128) NULL, \n"
			+ "    ref_no	        INT 		 NULL, \n"
			+ "    ref_type	    INT 		 NULL, \n"	
			+ "	entry_id		INT    	 NULL, \n"
			+ "	entry_date	 	DATETIME NULL, \n"
			+ "	delete_id      	INT 	 NULL, \n" 
			+ "	delete_date    	DATETIME NULL, \n"
			+ "	update_id      	INT 	 NULL, \n" 
			+ "	update_date    	DATETIME NULL \n"
			+ " ) ";

	
	private final static String pic_cart_detail_D = 
			" DROP TABLE IF EXISTS pic_cart_detail ";
	
	/**
	 * At most one row per cart and line number.
	 */
	private final static String pic_cart_detail_I1 = 
			" CREATE UNIQUE INDEX pic_cart_detail_I1 ON pic_cart_detail(cart_id, cart_line_no) ";
	
	/**
	 * Non-unique index led by update_date, so it helps queries that filter on update date,
	 * optionally narrowed by line_status.
	 */
	private final static String pic_cart_detail_I2 =
			" CREATE INDEX pic_cart_detail_I2 ON pic_cart_detail(update_date, line_status) ";
	
	
	/**
	 * Unlike most tables here, h_version and all three folder levels are NOT NULL, so inserts must
	 * set each of them.
	 */
	private final static String home_cloud_folder_C= 
			" CREATE TABLE home_cloud_folder ( \n"
			+ "	home_acct_no	INT NOT NULL, \n"
			+ "	folder_level0	VARCHAR(8) NOT NULL, \n"
			+ "	h_version		INT 		 NOT NULL, \n"
			+ "	folder_level1	VARCHAR(8) NOT NULL, \n"
			+ "	folder_level2 	VARCHAR(8) NOT NULL, \n"
			+ "	folder_name 	VARCHAR(128) NOT NULL, \n"		
			+ "	image_count		INT NULL, \n"
			+ "	video_count		INT NULL, \n"
			+ "	music_count		INT NULL, \n"
			+ "	document_count	INT NULL, \n"
			+ "	image_size		INT NULL, \n"
			+ "	video_size		INT NULL, \n"
			+ "	music_size		INT NULL, \n"
			+ "	document_size	INT NULL, \n"						
			
			+ "    create_comment  VARCHAR(128)  	NULL, \n"
	  		+ "    create_date     DATETIME 		NULL, \n" 
	  		+ "    create_id       INT 			NULL, \n"

			+ "    delete_comment  VARCHAR(128)  	NULL, \n"
  			+ "    delete_date     DATETIME 		NULL, \n" 
  			+ "    delete_id       INT 			NULL, \n"
			
  			+ "    update_comment  VARCHAR(128)  	NULL, \n"
	  		+ "    update_date     DATETIME 		NULL, \n" 
	  		+ "    update_id       INT 			NULL \n" 
			+ " ) ";
	
	private final static String home_cloud_folder_D = 
			" DROP TABLE IF EXISTS home_cloud_folder ";
	
	/**
	 * Only home_acct_no and folder_level0 form the key. Two rows that share account and level0 but
	 * differ in folder_level1 or folder_level2 therefore collide.
	 */
	private final static String home_cloud_folder_I1 = 
			" CREATE UNIQUE INDEX home_cloud_folder_I1 ON home_cloud_folder(home_acct_no, folder_level0) ";
	
	
	
	/**
	 * Per-folder summaries split by date_flag and cat_flag, with counts and sizes per media
	 * category and a file_list text field.
	 */
	private final static String home_cloud_folder_detail_C= 
			" CREATE TABLE home_cloud_folder_detail ( \n"
			+ "	home_acct_no	INT NOT NULL, \n"
			+ "	folder_level0	VARCHAR(8) NOT NULL, \n"
			+ "	date_flag       DATE NOT NULL, \n"
			+ "	cat_flag        CHAR(1) NOT NULL, \n"
			+ "	h_version		INT 	 NULL, \n"
			+ "	file_list		VARCHAR(2048)  NULL, \n"
			+ "    update_comment  VARCHAR(128)	NULL, \n"
	  		+ "    update_date     DATETIME 		NULL, \n" 
	  		+ "    update_id       INT 			NULL, \n"			
			+ "	image_count		INT NULL, \n"
			+ "	video_count		INT NULL, \n"
			+ "	music_count		INT NULL, \n"
			+ "	document_count	INT NULL, \n"
			+ "	image_size		INT NULL, \n"
			+ "	video_size		INT NULL, \n"
			+ "	music_size		INT NULL, \n"
			+ "	document_size	INT NULL \n"						
			+ " ) ";
	
	private final static String home_cloud_folder_detail_D = 
			" DROP TABLE IF EXISTS home_cloud_folder_detail ";
	
	/**
	 * Four-column key: one summary row per account, level-0 folder, date and category flag.
	 */
	private final static String home_cloud_folder_detail_I1 = 
			" CREATE UNIQUE INDEX home_cloud_folder_detail_I1 ON home_cloud_folder_detail(home_acct_no, folder_level0,  date_flag, cat_flag) ";
	
	
	/**
	 * file_name and home_acct_no are required; every other column may be left NULL.
	 */
	private final static String home_cloud_file_C = 
			" CREATE TABLE home_cloud_file ( \n"
			+ "    file_no                 INT NOT NULL, \n"
			+ "    h_version               INT 	NULL, \n"
			+ "    file_type       INT 			 NULL, \n"
			+ "    file_name       VARCHAR(128) NOT NULL, \n"
			+ "    home_acct_no    INT 		 NOT NULL, \n"
			+ "    location        VARCHAR(128) 	 NULL, \n"
			+ "    comment         VARCHAR(128)  	 NULL, \n"
			+ "    create_date 	DATETIME 		 NULL, \n"
			+ "    size	        INT 	NULL, \n"
			+ "    ref_no	        INT 	NULL, \n"
			+ "    ref_type	    INT  	NULL, \n"
			+ "    entry_date		DATETIME 	NULL, \n"
			+ "    entry_id    	INT 		NULL, \n"
			+ "    del_comment 	VARCHAR(64) NULL, \n"
			+ "    delete_date 	DATETIME 	NULL, \n"
			+ "    delete_id   	INT 		NULL \n"
			+ " ) ";
	
	private final static String home_cloud_file_D = 
			" DROP TABLE IF EXISTS home_cloud_file ";
	
	/**
	 * file_no is unique across the whole table, not per account.
	 */
	private final static String home_cloud_file_I1 = 
			" CREATE UNIQUE INDEX home_cloud_file_I1 ON home_cloud_file(file_no) ";
	
	
	
	/**
	 * Full form that passes everything to SQLiteOpenHelper. A null factory makes queries use the
	 * default cursor.
	 */
	public FcpDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Chains to the version-taking constructor with DATABASE_VERSION, which in turn passes a null
	 * factory.
	 */
	public FcpDatabase(Context context, String name) {
		this(context, name, DATABASE_VERSION);
	}

	public FcpDatabase(Context context, String name, int version) {
		this(context, name, null, version);
	}

	/**
	 * Calls super directly with the application context instead of the given one, so the helper
	 * does not keep a shorter-lived context such as an Activity reachable.
	 */
	public FcpDatabase(Context context) {
		super(context.getApplicationContext(), DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this when the database file has no schema yet and runs it inside a
	 * transaction, so a failing statement rolls back the whole build. No cross-table constraints
	 * exist, so the order of the three groups is not required by the database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createUserSchema(db);
		createFamSchema(db);
		createPicSchema(db);
	}

	// Drops and recreates every table; existing local data is discarded.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are ignored, so every version change follows the same path.
		// This works only because each builder drops a table before creating it; otherwise the
		// plain CREATE statements would fail on tables that already exist.
		onCreate(db);
	}
	
	/**
	 * An overload taking a handle, separate from SQLiteOpenHelper.close(). A null handle is
	 * skipped, and an SQLException is printed and swallowed, so callers are never told that
	 * closing failed.
	 */
	public void close( SQLiteDatabase db ) {
		if ( db != null ) {
			try {
				db.close();
			} catch ( SQLException e ) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Statement order matters within each table. DROP comes first because CREATE has no IF NOT
	 * EXISTS, and dropping a table also drops its indexes, so the CREATE INDEX that follows does
	 * not clash with an old index of the same name.
	 */
	private void createFamSchema(SQLiteDatabase db) {
		
		db.execSQL( home_account_D );
		db.execSQL( home_account_C );
		db.execSQL( home_account_I1 );
	
		db.execSQL( home_person_D );
		db.execSQL( home_person_C );
		db.execSQL( home_person_I1 );
		
		db.execSQL( family_header_D );
		db.execSQL( family_header_C );
		db.execSQL( family_header_I1 );	
		
		db.execSQL( family_detail_D );
		db.execSQL( family_detail_C );
		db.execSQL( family_detail_I1 );	
	}
	
	/**
	 * Same drop, create and index sequence for the six user tables. A failure part way stops the
	 * rest, and inside onCreate it rolls back the tables already built.
	 */
	private void createUserSchema(SQLiteDatabase db) {

		db.execSQL( fcp_user_D );
		db.execSQL( fcp_user_C );
		db.execSQL( fcp_user_I1 );

		db.execSQL( fcp_user_login_D );
		db.execSQL( fcp_user_login_C );
		db.execSQL( fcp_user_login_I1 );

		db.execSQL( fcp_user_pref_D );
		db.execSQL( fcp_user_pref_C );
		db.execSQL( fcp_user_pref_I1 );
		
		db.execSQL( fcp_user_right_D );
		db.execSQL( fcp_user_right_C );
		db.execSQL( fcp_user_right_I1 );
		
		db.execSQL( fcp_user_location_D );
		db.execSQL( fcp_user_location_C );
		db.execSQL( fcp_user_location_I1 );
		
		db.execSQL( fcp_user_contacts_D );
		db.execSQL( fcp_user_contacts_C );
		db.execSQL( fcp_user_contacts_I1 );

	}
	
	/**
	 * Both cart tables get a unique index plus a second, non-unique one. The three cloud tables
	 * get only their unique index.
	 */
	private void createPicSchema(SQLiteDatabase db) {
		
		db.execSQL( pic_cart_header_D );
		db.execSQL( pic_cart_header_C );
		db.execSQL( pic_cart_header_I1 );
		db.execSQL( pic_cart_header_I2 );
	
		db.execSQL( pic_cart_detail_D );
		db.execSQL( pic_cart_detail_C );
		db.execSQL( pic_cart_detail_I1 );
		db.execSQL( pic_cart_detail_I2 );
		
		db.execSQL( home_cloud_folder_D );
		db.execSQL( home_cloud_folder_C );
		db.execSQL( home_cloud_folder_I1 );
		
		db.execSQL( home_cloud_folder_detail_D );
		db.execSQL( home_cloud_folder_detail_C );
		db.execSQL( home_cloud_folder_detail_I1 );
		
		db.execSQL( home_cloud_file_D );
		db.execSQL( home_cloud_file_C );
		db.execSQL( home_cloud_file_I1 );	
	}
	

}
