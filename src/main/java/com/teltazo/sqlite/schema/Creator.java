/*
 * Builds the whole local schema with raw SQL. For each table it owns, a create method drops the
 * table if present, creates it, then adds its indexes. FcpDatabase calls the four create methods
 * from onCreate and again from onUpgrade, so each one must work on a database that may already
 * hold its tables. No foreign keys are declared, so the order of the four calls does not matter;
 * keys are enforced only through unique indexes.
 */
package com.teltazo.sqlite.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * Each method takes the open SQLiteDatabase and runs its statements one at a time with execSQL.
 * execSQL throws SQLException on a bad statement and the remaining statements are not run;
 * SQLiteOpenHelper runs onCreate and onUpgrade inside a transaction, so such a failure rolls back.
 */
public class Creator {
    public static void createAll() throws Exception {

    }
    /**
     * Creates the home account, household member and family link tables; each is keyed by a unique
     * index on an account number, alone or paired with a second number.
     */
    public static void createFamSchema( SQLiteDatabase db ){
        String sql;

        // Dropping first lets this run on an existing database; without it CREATE TABLE would fail
        // because the name is taken. SQLite drops a table's indexes along with it, so the CREATE
        // INDEX below does not clash with an old one.
        sql = " DROP TABLE IF EXISTS HomeAccount ";
        db.execSQL(sql);
        // Types such as VARCHAR(60) or CHAR(2) only set SQLite type affinity, so a longer string
        // is stored as given. DATETIME columns get numeric affinity and can hold either text or
        // numbers.
        sql = " CREATE TABLE HomeAccount ( \n" +
                "	homeAcctNo 	INT NOT NULL, \n" +
                "	hVersion		INT 	NULL, \n" +
                "	homeName		VARCHAR(60) 	NULL, \n" +
                "	locName		varchar(60) 	NULL, \n" +
                "	streetAddress	VARCHAR(160)	NULL, \n" +
                "	poBox			VARCHAR(60)		NULL, \n" +
                "	city			VARCHAR(60)		NULL, \n" +
                "	state			VARCHAR(60)		NULL, \n" +
                "	zipCode		CHAR(10)		NULL, \n" +
                "	country			CHAR(2)			NULL, \n" +
                "	phoneNo		VARCHAR(14)		NULL, \n" +
                "	primaryContact		INT	     	NULL, \n" +
                "	serviceTerr		INT	     	NULL, \n" +
                "	companyNo			INT	     	NULL, \n" +
                "	restricted			CHAR(1)		NULL, \n" +
                "	discontinued		CHAR(1)		NULL, \n" +
                "	password		VARCHAR(32)		NULL, \n" +
                "	lng				VARCHAR(64)		NULL, \n" +
                "	lat				VARCHAR(64)		NULL, \n" +
                "	radius			INT	     	NULL, \n" +
                "	regionId		INT	     	NULL, \n" +
                "	headerImg		INT	     	NULL, \n" +
                "	entryDate		DATETIME    NULL, \n" +
                "	entryId			INT	     	NULL, \n" +
                "	deleteDate		DATETIME	NULL, \n" +
                "	deleteId			INT	     	NULL, \n" +
                "	updateDate		DATETIME	NULL, \n" +
                "	updateId			INT	     	NULL \n" +
                " ) ";
        db.execSQL(sql);

        // This unique index is the table's only key: a second insert with the same homeAcctNo
        // fails with a constraint error. Index names are global within a SQLite database, so any
        // new index needs a name no other index uses.
        sql = " CREATE UNIQUE INDEX home_account_I1 ON HomeAccount(homeAcctNo) ";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS HomePerson ";
        db.execSQL(sql);

        // Each person row belongs to one account through homeAcctNo; personNo alone need not be
        // unique.
        sql = " CREATE TABLE HomePerson ( \n" +
                "	homeAcctNo	INT NOT NULL, \n" +
                "	personNo		INT NOT NULL, \n" +
                "	hVersion		INT 	NULL, \n" +
                "	roleName	VARCHAR(60) 	NULL, \n" +
                "	userId		INT    		NULL, \n" +
                "	locNo		INT	    		NULL, \n" +
                "	contactNo	INT	    		NULL, \n" +
                "	nickName	VARCHAR(60)  	NULL, \n" +
                "	restricted		CHAR(1)		NULL, \n" +
                "	discontinued	CHAR(1)		NULL, \n" +
                "	lastName		VARCHAR(32)		NULL, \n" +
                "	firstName		VARCHAR(32)		NULL, \n" +
                "	phoneNo		VARCHAR(32)		NULL, \n" +
                "	isAdmin		INT	     	NULL, \n" +
                "	headerImg		INT	     	NULL, \n" +
                "	entryId		INT    	 NULL, \n" +
                "	entryDate	 	DATETIME NULL, \n" +
                "	deleteId      	INT 	 NULL, \n" +
                "	deleteDate    	DATETIME NULL, \n" +
                "	updateId      	INT 	 NULL, \n" +
                "	updateDate    	DATETIME NULL	 \n" +
                " ) ";
        db.execSQL(sql);

        // Uniqueness is on the pair, so person 1 may exist under account 10 and under account 20,
        // but a second (10, 1) row is rejected.
        sql = " CREATE UNIQUE INDEX home_person_I1 ON HomePerson(homeAcctNo, personNo) ";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS FamilyHeader ";
        db.execSQL(sql);

        // Links two accounts, with separate request, approve and deny groups, each holding a
        // reference, a date and a user id.
        sql = " CREATE TABLE FamilyHeader ( \n" +
                "	homeAcctFrom	INT NOT NULL, \n" +
                "	homeAcctTo	INT NOT NULL, \n" +
                "	hVersion		INT 	NULL, \n" +
                "	homeRoleFrom		CHAR(60) 	NULL, \n" +
                "	familyTypeTo		INT 	NULL, \n" +
                "	homeRoleApprove	CHAR(60) 	NULL, \n" +
                "	familyTypeApprove	INT 	NULL, \n" +
                "	type			CHAR(10) 	NULL, \n" +
                "	status			CHAR(1)		NULL, \n" +
                "	requestRef		VARCHAR(80)	NULL, \n" +
                "	requestDate	DATETIME   	NULL, \n" +
                "	requestId		INT	     	NULL, \n" +
                "	approveRef		VARCHAR(80)	NULL, \n" +
                "	approveDate	DATETIME	NULL, \n" +
                "	approveId		INT	     	NULL, \n" +
                "	denyRef		VARCHAR(80)	NULL, \n" +
                "	denyDate		DATETIME	NULL, \n" +
                "	denyId			INT	     	NULL \n" +
                " ) ";
        db.execSQL(sql);

        // The pair is ordered: a row from account 10 to 20 and a row from 20 to 10 are distinct
        // keys, so both directions can be stored, but a repeated (10, 20) fails.
        sql = " CREATE UNIQUE INDEX family_header_I1 ON FamilyHeader(homeAcctFrom, homeAcctTo) ";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS FamilyDetail ";
        db.execSQL(sql);

        // Rows are keyed by the account and a familyMember number, and carry the same entry,
        // delete and update id/date columns as HomePerson.
        sql = " CREATE TABLE FamilyDetail ( \n" +
                "	homeAcctNo	INT NOT NULL, \n" +
                "	familyMember	INT NOT NULL, \n" +
                "	hVersion		INT 	NULL, \n" +
                "	familyTypeTo		INT 	NULL, \n" +
                "	type			CHAR(10) 	NULL, \n" +
                "	familyName	VARCHAR(60) NULL, \n" +
                "	roleName	VARCHAR(60) NULL, \n" +
                "	userId		INT  	 NULL, \n" +
                "	locNo		INT			NULL, \n" +
                "	contactNo	INT			NULL, \n" +
                "	nickName		VARCHAR(60) NULL, \n" +
                "	restricted		CHAR(1)		NULL, \n" +
                "	discontinued	CHAR(1)		NULL, \n" +
                "	entryId		INT    	 NULL, \n" +
                "	entryDate	 	DATETIME NULL, \n" +
                "	deleteId      	INT 	 NULL, \n" +
                "	deleteDate    	DATETIME NULL, \n" +
                "	updateId      	INT 	 NULL, \n" +
                "	updateDate    	DATETIME NULL \n" +
                " ) ";
        db.execSQL(sql);

        // The same pair rule as home_person_I1 applies, with familyMember in place of personNo.
        sql = " CREATE UNIQUE INDEX family_detail_I1 ON FamilyDetail(homeAcctNo, familyMember) ";
        db.execSQL(sql);

    }

    /**
     * Creates the cart tables, the cloud folder summary and per-date detail tables, and the cloud
     * file table. Carts and folders are keyed under homeAcctNo, while files are keyed by fileNo
     * alone.
     */
    public static void createPicSchema( SQLiteDatabase db ) {
        String sql;

        // drop table
        sql = " DROP TABLE IF EXISTS PicCartHeader ";
        db.execSQL(sql);

        // DECIMAL(10, 2) columns such as cartTotalSize get numeric affinity in SQLite rather than
        // being stored as fixed two-place decimals.
        sql = " CREATE TABLE PicCartHeader ( \n" +
                "	homeAcctNo	INT		NOT	NULL, \n" +
                "	cartId		INT	    NOT	NULL, \n" +
                "	hVersion	INT	     	NULL, \n" +
                "	cartNo			VARCHAR(30)	NULL, \n" +
                "	serviceTerr	INT	     	NULL, \n" +
                "	cartStatus		VARCHAR(10)	NULL, \n" +
                "	cartDate		DATETIME    NULL, \n" +
                "	cartTotalFile		INT	   	NULL, \n" +
                "	cartTotalSize		DECIMAL(10, 2) 	NULL, \n" +
                "	cartFromType		INT	     		NULL, \n" +
                "	comment				VARCHAR(120) 	NULL, \n" +
                "	folderLevel0		VARCHAR(8) 		NULL, \n" +
                "	folderLevel1		VARCHAR(8) 		NULL, \n" +
                "	folderLevel2 		VARCHAR(8) 		NULL, \n" +
                "	uploadFlag			VARCHAR(2)		NULL, \n" +
                "	uploadDate			DATETIME	NULL, \n" +
                "	uploadUser			INT	     	NULL, \n" +
                "	cartModel			INT	     	NULL, \n" +
                "	toAcctNo			INT	     	NULL, \n" +
                "	toUserId			INT	     	NULL, \n" +
                "	entryId		INT    	 NULL, \n" +
                "	entryDate	 	DATETIME NULL, \n" +
                "	deleteId      	INT 	 NULL, \n" +
                "	deleteDate    	DATETIME NULL, \n" +
                "	updateId      	INT 	 NULL, \n" +
                "	updateDate    	DATETIME NULL \n" +
                " ) ";
        db.execSQL(sql);

        // One header per (homeAcctNo, cartId); the same cartId may repeat across accounts.
        sql = " CREATE UNIQUE INDEX pic_cart_header_I1 ON PicCartHeader(homeAcctNo, cartId) ";
        db.execSQL(sql);

        // This index is not unique, so many carts may share an update date. Its column order
        // serves lookups that filter on homeAcctNo first and then on updateDate, not queries on
        // updateDate alone.
        sql = " CREATE INDEX pic_cart_header_I2 ON PicCartHeader(homeAcctNo, updateDate) ";
        db.execSQL(sql);

        // drop table
        sql = " DROP TABLE IF EXISTS PicCartDetail ";
        db.execSQL(sql);

        // Lines of a cart are keyed by the header's two key columns plus cartLineNo; no constraint
        // ties a line to an existing header row.
        sql = " CREATE TABLE PicCartDetail ( \n" +
                "	homeAcctNo	INT		NOT	NULL, \n" +
                "	cartId		INT 	NOT	NULL, \n" +
                "	cartLineNo	INT 	NOT	NULL, \n" +
                "	hVersion	INT		NULL, \n" +
                "	lineStatus		VARCHAR(10)	NULL, \n" +
                "    fileNo         INT  		NULL, \n" +
                "    fileType       INT  		NULL, \n" +
                "    fileName       VARCHAR(128) NULL, \n" +
                "    location        VARCHAR(128) NULL, \n" +
                "    comment         VARCHAR(128) NULL, \n" +
                "    createDate 	DATETIME 	 NULL, \n" +
                "    fileSize	    DECIMAL(10, 2) NULL, \n" +
                "    voiceFile      VARCHAR(128) NULL, \n" +
                "    refNo	        INT 		 NULL, \n" +
                "    refType	    INT 		 NULL, \n" +
                "	entryId		INT    	 NULL, \n" +
                "	entryDate	 	DATETIME NULL, \n" +
                "	deleteId      	INT 	 NULL, \n" +
                "	deleteDate    	DATETIME NULL, \n" +
                "	updateId      	INT 	 NULL, \n" +
                "	updateDate    	DATETIME NULL \n" +
                " ) ";
        db.execSQL(sql);

        // Example: cart 5 of account 10 can hold lines keyed (10, 5, 1), (10, 5, 2) and (10, 5,
        // 3); inserting (10, 5, 2) a second time is rejected.
        sql = " CREATE UNIQUE INDEX pic_cart_detail_I1 ON PicCartDetail(homeAcctNo, cartId, cartLineNo) ";
        db.execSQL(sql);

        // This index leads with updateDate rather than the account, so it serves searches across
        // all accounts by update date and then by line status.
        sql = " CREATE INDEX pic_cart_detail_I2 ON PicCartDetail(updateDate, lineStatus) ";
        db.execSQL(sql);

        // drop table
        sql = " DROP TABLE IF EXISTS HomeCloudFolder ";
        db.execSQL(sql);

        // One summary row per folderLevel0 of an account, with per-kind counts and sizes held as
        // INT columns.
        sql = " CREATE TABLE HomeCloudFolder ( \n" +
                "	homeAcctNo	INT NOT NULL, \n" +
                "	folderLevel0	VARCHAR(8) NOT NULL, \n" +
                "	hVersion		INT 		  NULL, \n" +
                "	folderLevel1	VARCHAR(8)  NULL, \n" +
                "	folderLevel2 	VARCHAR(8)  NULL, \n" +
                "	folderName 	VARCHAR(128)  NULL, \n" +
                "	imageCount		INT NULL, \n" +
                "	videoCount		INT NULL, \n" +
                "	musicCount		INT NULL, \n" +
                "	documentCount	INT NULL, \n" +
                "	imageSize		INT NULL, \n" +
                "	videoSize		INT NULL, \n" +
                "	musicSize		INT NULL, \n" +
                "	documentSize	INT NULL, \n" +
                "    createComment  VARCHAR(128)  	NULL, \n" +
                "    createDate     DATETIME 		NULL, \n" +
                "    createId       INT 			NULL, \n" +
                "    deleteComment  VARCHAR(128)  	NULL, \n" +
                "    deleteDate     DATETIME 		NULL, \n" +
                "    deleteId       INT 			NULL, \n" +
                "    updateComment  VARCHAR(128)  	NULL, \n" +
                "    updateDate     DATETIME 		NULL, \n" +
                "    updateId       INT 			NULL \n" +
                " ) ";

        db.execSQL(sql);

        // Only folderLevel0 is in the key; folderLevel1 and folderLevel2 are plain columns, so two
        // rows of one account cannot share a folderLevel0 even if their lower levels differ.
        sql = " CREATE UNIQUE INDEX home_cloud_folder_I1 ON HomeCloudFolder(homeAcctNo, folderLevel0) ";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS HomeCloudFolderDetail ";
        db.execSQL(sql);

        // Splits a folder's counts and sizes by dateFlag and catFlag. fileList is declared as
        // VARCHAR(2048), but SQLite does not enforce that length.
        sql = " CREATE TABLE HomeCloudFolderDetail ( \n" +
                "	homeAcctNo	INT NOT NULL, \n" +
                "	folderLevel0	VARCHAR(8) NOT NULL, \n" +
                "	dateFlag       DATE NOT NULL, \n" +
                "	catFlag        CHAR(1) NOT NULL, \n" +
                "	hVersion		INT 	 NULL, \n" +
                "	fileList		VARCHAR(2048)  NULL, \n" +
                "    updateComment  VARCHAR(128)	NULL, \n" +
                "    updateDate     DATETIME 		NULL, \n" +
                "    updateId       INT 			NULL, \n" +
                "	imageCount		INT NULL, \n" +
                "	videoCount		INT NULL, \n" +
                "	musicCount		INT NULL, \n" +
                "	documentCount	INT NULL, \n" +
                "	imageSize		INT NULL, \n" +
                "	videoSize		INT NULL, \n" +
                "	musicSize		INT NULL, \n" +
                "	documentSize	INT NULL \n" +
                " ) ";

        db.execSQL(sql);

        // Four-column key: for one account and folder, each (dateFlag, catFlag) pair can have only
        // one row. Writing the same four values again fails, so the existing row has to be updated
        // instead.
        sql = " CREATE UNIQUE INDEX home_cloud_folder_detail_I1 ON HomeCloudFolderDetail(homeAcctNo, folderLevel0,  dateFlag, catFlag) ";
        db.execSQL(sql);

        // drop table
        sql = " DROP TABLE IF EXISTS HomeCloudFile ";
        db.execSQL(sql);

        // homeAcctNo here is nullable and not part of the key, so a file row need not belong to an
        // account.
        sql = " CREATE TABLE HomeCloudFile ( \n" +
                "    fileNo                 INT NOT NULL, \n" +
                "    hVersion               INT 	NULL, \n" +
                "    fileType       INT 			 NULL, \n" +
                "    fileName       VARCHAR(128)  NULL, \n" +
                "    homeAcctNo    INT 		  NULL, \n" +
                "    location        VARCHAR(128) 	 NULL, \n" +
                "    comment         VARCHAR(128)  	 NULL, \n" +
                "    createDate 	DATETIME 		 NULL, \n" +
                "    size	        INT 	NULL, \n" +
                "    refNo	        INT 	NULL, \n" +
                "    refType	    INT  	NULL, \n" +
                "    entryDate		DATETIME 	NULL, \n" +
                "    entryId    	INT 		NULL, \n" +
                "    delComment 	VARCHAR(64) NULL, \n" +
                "    deleteDate 	DATETIME 	NULL, \n" +
                "    deleteId   	INT 		NULL \n" +
                " ) ";

        db.execSQL(sql);

        // fileNo is unique across the whole table, not per account.
        sql = " CREATE UNIQUE INDEX home_cloud_file_I1 ON HomeCloudFile(fileNo) ";
        db.execSQL(sql);

    }

    /**
     * Creates the user, login, preference, right, location and contact tables, each keyed by
     * userId alone or with location and contact numbers.
     */
    public static void createUserSchema(SQLiteDatabase db){
        String sql;
        sql = " DROP TABLE IF EXISTS FcpUser ";
        db.execSQL(sql);

        sql = " CREATE TABLE FcpUser ( \n" +
                "	userId        	INT NOT NULL, \n" +
                "	hVersion      	INT NULL, \n" +
                "	fromType      	INT		  	NULL, \n" +
                "	loginId   		VARCHAR(32) NULL, \n" +
                "	lastName		VARCHAR(40)	NULL, \n" +
                "	firstName		VARCHAR(40)	NULL, \n" +
                "	entryId       	INT 	 NULL, \n" +
                "	entryDate	 	DATETIME NULL, \n" +
                "	deleteId      	INT 	 NULL, \n" +
                "	deleteDate    	DATETIME NULL, \n" +
                "	updateId      	INT 	 NULL, \n" +
                "	updateDate    	DATETIME NULL \n" +
                " ) ";
        db.execSQL(sql);

        sql = " CREATE UNIQUE INDEX fcp_user_I1 ON FcpUser(userId) ";
        db.execSQL(sql);

        // fcpUserLogin
        sql = " DROP TABLE IF EXISTS fcpUserLogin ";
        db.execSQL(sql);

        // Besides userId, password is the only NOT NULL column, so an insert without it fails; its
        // declared 32-character limit is not enforced.
        sql = " CREATE TABLE fcpUserLogin ( \n" +
                "	userId		INT	 NOT NULL, \n" +
                "	active		INT	  	 NULL, \n" +
                "	password	VARCHAR(32)	NOT 	NULL, \n" +
                "	lastLoginDate		DATETIME	NULL, \n" +
                "	lastFailDate		DATETIME	NULL, \n" +
                "	lastPwdDate		DATETIME	NULL, \n" +
                "	failureCount		INT			NULL, \n" +
                "	statusDatetime		DATETIME	NULL, \n" +
                "	statusUpdateId	INT			NULL, \n" +
                "	isTempPwdLogin	INT			NULL, \n" +
                "	remindMail			INT			NULL \n" +
                " ) ";
        db.execSQL(sql);

        // At most one login row per user, matching the single FcpUser row keyed the same way.
        sql = " CREATE UNIQUE INDEX fcp_user_login_I1 ON fcpUserLogin(userId) ";
        db.execSQL(sql);

        // create table FcpUserPref
        sql = " DROP TABLE IF EXISTS FcpUserPref ";
        db.execSQL(sql);

        sql = " CREATE TABLE FcpUserPref ( \n" +
                "	userId		INT  NOT  	 NULL, \n" +
                "	prefType	VARCHAR(128) NOT NULL, \n" +
                "	pref		VARCHAR(255) NULL, \n" +
                "	updateDate	DATETIME 	 NULL \n" +
                " ) ";

        db.execSQL(sql);

        // Example: user 7 may have rows for two different prefType values, but a second row with
        // an existing prefType is rejected, so changing a stored value means updating that row.
        sql = " CREATE UNIQUE INDEX fcp_user_pref_I1 ON FcpUserPref(userId, prefType) ";
        db.execSQL(sql);

        // create table FcpUserRight
        sql = " DROP TABLE IF EXISTS FcpUserRight ";
        db.execSQL(sql);

        sql = " CREATE TABLE FcpUserRight ( \n" +
                "	userId	INT NOT NULL, \n" +
                "	isAdmin	INT NULL, \n" +
                "	entryId		INT    	 NULL, \n" +
                "	entryDate	 	DATETIME NULL, \n" +
                "	deleteId      	INT 	 NULL, \n" +
                "	deleteDate    	DATETIME NULL, \n" +
                "	updateId      	INT 	 NULL, \n" +
                "	updateDate    	DATETIME NULL	 \n" +
                " ) ";

        db.execSQL(sql);

        // At most one rights row per user.
        sql = " CREATE UNIQUE INDEX fcp_user_right_I1 ON FcpUserRight(userId) ";
        db.execSQL(sql);

        // create FcpUserLocation

        sql = " DROP TABLE IF EXISTS FcpUserLocation ";
        db.execSQL(sql);

        sql = " CREATE TABLE FcpUserLocation ( \n" +
                "	userId		INT NOT   	NULL, \n" +
                "	locNo		INT	NOT    	NULL, \n" +
                "	hVersion	INT	     	NULL, \n" +
                "	locType			INT	     		NULL, \n" +
                "	locName			VARCHAR(100)	NULL, \n" +
                "	primaryContact		INT	     		NULL, \n" +
                "	streetAddress		VARCHAR(160)	NULL, \n" +
                "	poBox				VARCHAR(60)		NULL, \n" +
                "	city				VARCHAR(60)		NULL, \n" +
                "	state				VARCHAR(60)		NULL, \n" +
                "	zipCode			CHAR(10)		NULL, \n" +
                "	country				CHAR(2)			NULL, \n" +
                "	entryId		INT    	 NULL, \n" +
                "	entryDate	 	DATETIME NULL, \n" +
                "	deleteId      	INT 	 NULL, \n" +
                "	deleteDate    	DATETIME NULL, \n" +
                "	updateId      	INT 	 NULL, \n" +
                "	updateDate    	DATETIME NULL \n" +
                " ) ";

        db.execSQL(sql);

        // Locations hang under a user; locNo is unique only within that user.
        sql = " CREATE UNIQUE INDEX fcp_user_location_I1 ON FcpUserLocation(userId,locNo) ";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS FcpUserContacts ";
        db.execSQL(sql);

        sql = " CREATE TABLE FcpUserContacts ( \n" +
                "	userId		INT NOT   	NULL, \n" +
                "	locNo		INT	NOT    	NULL, \n" +
                "	contactNo	INT	NOT    	NULL, \n" +
                "	hVersion	INT	     	NULL, \n" +
                "	contactType	INT				NULL, \n" +
                "	title			VARCHAR(40)		NULL, \n" +
                "	contactName	VARCHAR(40)		NULL, \n" +
                "	emailAddress	VARCHAR(50)		NULL, \n" +
                "	phoneNo		VARCHAR(14)		NULL, \n" +
                "	faxNo			VARCHAR(14)		NULL, \n" +
                "	entryId		INT    	 NULL, \n" +
                "	entryDate	 	DATETIME NULL, \n" +
                "	deleteId      	INT 	 NULL, \n" +
                "	deleteDate    	DATETIME NULL, \n" +
                "	updateId      	INT 	 NULL, \n" +
                "	updateDate    	DATETIME NULL \n" +
                " ) ";

        db.execSQL(sql);

        // Three-level key: a contactNo is unique only within one user's location, so (7, 1, 1) and
        // (7, 2, 1) are both allowed.
        sql = " CREATE UNIQUE INDEX fcp_user_contacts_I1 ON FcpUserContacts(userId, locNo,contactNo) ";
        db.execSQL(sql);

    }

    /**
     * Creates the single TransactionPush table, keyed by id.
     */
    public static void createSystemSchema(SQLiteDatabase db ){
        String sql;

        // transaction push table
        sql = " DROP TABLE IF EXISTS TransactionPush ";
        db.execSQL(sql);

        // id is declared INT NOT NULL rather than INTEGER PRIMARY KEY, so it is not a rowid alias
        // and is never filled in automatically; every insert must supply it.
        sql = " CREATE TABLE TransactionPush ( \n" +
                "	id 				INT NOT NULL, \n" +
                "	hVersion		INT 	NULL, \n" +
                "	homeAcctNo		INT	     	NULL, \n" +
                "	transType		INT	     	NULL, \n" +
                "	transDesc		VARCHAR(60) 	NULL, \n" +
                "	transDetail		varchar(60) 	NULL, \n" +
                "	createDate		DATETIME	NULL, \n" +
                "	createId		INT	     	NULL \n" +
                " ) ";
        db.execSQL(sql);

        // A duplicate id fails here, so ids must be unique across all accounts.
        sql = " CREATE UNIQUE INDEX transaction_push_I1 ON TransactionPush(id) ";
        db.execSQL(sql);

    }
}
