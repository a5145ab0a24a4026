/*
 * Builds SQLite statement text and fills value objects from query rows for four family-related
 * tables: HomeAccount, HomePerson, FamilyHeader and FamilyDetail. Each table has an insert
 * builder, a delete builder and a cursor-to-object reader, all static and stateless. Insert
 * builders take column and value text from PutValueUtil applied to the object's toMap(). Delete
 * builders key rows on their identifying fields. Readers copy named columns from a Cursor into an
 * object the caller supplies.
 */
package com.teltazo.sqlite.table;

import android.database.Cursor;

import com.teltazo.cloud.vo.family.FamilyDetail;
import com.teltazo.cloud.vo.family.FamilyHeader;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.family.HomePerson;

import java.util.List;

/**
 * Static helpers that hold no state, so any thread can call them. Every builder returns null
 * instead of throwing when its argument is null.
 */
public class FamilyUtil 
{
	

	// to the sql
	public static String toInsertSql(HomeAccount homeaccount)
	{
		// A null account gives a null statement, so callers must check the result before executing
		// it.
		if(null == homeaccount ){
			return null;
		}
		// Element 0 of this list is used as the column list and element 1 as the values list. A
		// non-null list with fewer than two entries throws IndexOutOfBoundsException at the get
		// calls below.
		List<String> list = PutValueUtil.ToColumnValuePair(homeaccount.toMap());
		if(null == list){
			return null;
		}
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ");  
		sql.append("HomeAccount"); 
		sql.append("( ");
		// With column text C and value text V the result is "INSERT INTO HomeAccount( C)  VALUES
		// (V)  ". The extra spaces do not affect SQL parsing.
		sql.append(list.get(0));
		sql.append(")  ");
		sql.append("VALUES (");
		sql.append(list.get(1));
		sql.append(")  ");
		return sql.toString();
	}
	
	/**
	 * Deletes by homeAcctNo alone, so the statement matches every HomeAccount row with that
	 * number.
	 */
	public static String toDeleteSql(HomeAccount homeaccount)
	{
		if(null == homeaccount)
		{
			return null;
		}
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM  ");  
		sql.append("HomeAccount"); 
		sql.append(" WHERE homeAcctNo= "); 
		// The key is appended as unquoted text. For homeAcctNo 42 the statement is "DELETE FROM
		// HomeAccount WHERE homeAcctNo= 42 \n".
		sql.append(homeaccount.getHomeAcctNo());
		sql.append(" \n");
		return sql.toString();
	}
	
	/**
	 * Same shape as the HomeAccount insert, but the column and value text come from
	 * HomePerson.toMap(). The same two-entry list rule applies.
	 */
	public static String toInsertSql(HomePerson homeperson)
	{
		if(null == homeperson ){
			return null;
		}
		List<String> list = PutValueUtil.ToColumnValuePair(homeperson.toMap());
		if(null == list){
			return null;
		}
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ");  
		sql.append("HomePerson"); 
		sql.append("( ");
		sql.append(list.get(0));
		sql.append(")  ");
		sql.append("VALUES (");
		sql.append(list.get(1));
		sql.append(")  ");
		return sql.toString();
	}
	
	/**
	 * A HomePerson row is identified by the pair homeAcctNo and personNo. Both must match for the
	 * row to be removed.
	 */
	public static String toDeleteSql(HomePerson homeperson)
	{
		if(null == homeperson)
		{
			return null;
		}
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM  ");  
		sql.append("HomePerson"); 
		sql.append(" WHERE homeAcctNo= "); 
		sql.append(homeperson.getHomeAcctNo());
		// The tab and spaces only separate the two conditions. For account 42 and person 3 the
		// text is "DELETE FROM  HomePerson WHERE homeAcctNo= 42\t  and personNo = 3 \n".
		sql.append("\t "); 
		sql.append(" and personNo = ");
		sql.append(homeperson.getPersonNo());
		sql.append(" \n");
		return sql.toString();
	}
	
	/**
	 * Builds the FamilyHeader insert from FamilyHeader.toMap() in the same way as the other insert
	 * builders.
	 */
	public static String toInsertSql(FamilyHeader familyheader)
	{
		if(null == familyheader ){
			return null;
		}
		List<String> list = PutValueUtil.ToColumnValuePair(familyheader.toMap());
		if(null == list){
			return null;
		}
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ");  
		sql.append("FamilyHeader"); 
		sql.append("( ");
		sql.append(list.get(0));
		sql.append(")  ");
		sql.append("VALUES (");
		sql.append(list.get(1));
		sql.append(")  ");
		return sql.toString();
	}
	
	/**
	 * FamilyHeader rows are keyed by the from and to account numbers together, not by homeAcctNo.
	 */
	public static String toDeleteSql(FamilyHeader familyheader)
	{
		if(null == familyheader)
		{
			return null;
		}
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM  ");  
		sql.append("FamilyHeader"); 
		// For from 5 and to 9 the text is "DELETE FROM  FamilyHeader WHERE homeAcctFrom= 5\t  and
		// homeAcctTo = 9 \n".
		sql.append(" WHERE homeAcctFrom= "); 
		sql.append(familyheader.getHomeAcctFrom());
		sql.append("\t ");
		sql.append(" and homeAcctTo = ");
		sql.append(familyheader.getHomeAcctTo());
		sql.append(" \n");
		return sql.toString();
	}
	
	/**
	 * Builds the FamilyDetail insert from FamilyDetail.toMap() in the same way as the other insert
	 * builders.
	 */
	public static String toInsertSql(FamilyDetail familydetail)
	{
		if(null == familydetail ){
			return null;
		}
		List<String> list = PutValueUtil.ToColumnValuePair(familydetail.toMap());
		if(null == list){
			return null;
		}
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ");  
		sql.append("FamilyDetail"); 
		sql.append("( ");
		sql.append(list.get(0));
		sql.append(")  ");
		sql.append("VALUES (");
		sql.append(list.get(1));
		sql.append(")  ");
		return sql.toString();
	}
	
	/**
	 * FamilyDetail rows are keyed by homeAcctNo together with familyMember.
	 */
	public static String toDeleteSql(FamilyDetail familydetail)
	{
		if(null == familydetail)
		{
			return null;
		}
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM  ");  
		sql.append("FamilyDetail"); 
		sql.append(" WHERE homeAcctNo= "); 
		sql.append(familydetail.getHomeAcctNo());
		sql.append("\t ");
		sql.append(" and familyMember = ");
		sql.append(familydetail.getFamilyMember());
		sql.append(" \n");
		return sql.toString();
	}
	
	//result-->vo
	public static void Result2HomeAccount(Cursor rs,HomeAccount homeaccount)
	{
		// Returns silently when either argument is null, leaving the object unchanged. The caller
		// cannot tell this case apart from a successful read.
		if(null == rs || null == homeaccount){
			return ;
		}		
		// Each field is looked up by column name through ResultUtil. These strings must match the
		// table's column names exactly, or the rename must be made in both places.
		homeaccount.setHomeAcctNo(ResultUtil.getRsLong(rs, "homeAcctNo"));
		// The column is spelled hVersion while the setter is setHversion. The column name, not the
		// Java name, is what must match the table.
		homeaccount.setHversion(ResultUtil.getRsInt(rs, "hVersion"));
		homeaccount.setHomeName(ResultUtil.getRsString(rs, "homeName"));
		homeaccount.setLocName(ResultUtil.getRsString(rs, "locName"));
		homeaccount.setStreetAddress(ResultUtil.getRsString(rs, "streetAddress"));
		homeaccount.setPoBox(ResultUtil.getRsString(rs, "poBox"));
		homeaccount.setCity(ResultUtil.getRsString(rs, "city"));
		homeaccount.setState(ResultUtil.getRsString(rs, "state"));
		homeaccount.setZipCode(ResultUtil.getRsString(rs, "zipCode"));
		homeaccount.setCountry(ResultUtil.getRsString(rs, "country"));
		homeaccount.setPhoneNo(ResultUtil.getRsString(rs, "phoneNo"));
		homeaccount.setPrimaryContact(ResultUtil.getRsInt(rs, "primaryContact"));
		homeaccount.setServiceTerr(ResultUtil.getRsInt(rs, "serviceTerr"));
		homeaccount.setCompanyNo(ResultUtil.getRsInt(rs, "companyNo"));
		homeaccount.setRestricted(ResultUtil.getRsString(rs, "restricted"));
		homeaccount.setDiscontinued(ResultUtil.getRsString(rs, "discontinued"));
		homeaccount.setPassword(ResultUtil.getRsString(rs, "password"));
		homeaccount.setLng(ResultUtil.getRsString(rs, "lng"));
		homeaccount.setLat(ResultUtil.getRsString(rs, "lat"));
		homeaccount.setRadius(ResultUtil.getRsInt(rs, "radius"));
		homeaccount.setRegionId(ResultUtil.getRsInt(rs, "regionId"));
		homeaccount.setHeaderImg(ResultUtil.getRsLong(rs, "headerImg"));
		homeaccount.setEntryId(ResultUtil.getRsLong(rs, "entryId"));
		// Date columns go through getRsDate, and number columns use getRsInt or getRsLong. The
		// choice must follow the setter's parameter type.
		homeaccount.setEntryDate(ResultUtil.getRsDate(rs, "entryDate"));
		homeaccount.setDeleteId(ResultUtil.getRsLong(rs, "deleteId"));
		homeaccount.setDeleteDate(ResultUtil.getRsDate(rs, "deleteDate"));
		homeaccount.setUpdateId(ResultUtil.getRsLong(rs, "updateId"));
		homeaccount.setUpdateDate(ResultUtil.getRsDate(rs, "updateDate"));
	}
	
	public static void Result2HomePerson(Cursor rs,HomePerson homeperson)
	{
		// Returns without filling anything when the cursor or the target is null.
		if(null == rs || null == homeperson){
			return ;
		}		
		// homeAcctNo and personNo are read here, and they are the same pair toDeleteSql uses to
		// target this row.
		homeperson.setHomeAcctNo(ResultUtil.getRsLong(rs, "homeAcctNo"));
		homeperson.setPersonNo(ResultUtil.getRsInt(rs, "personNo"));
		homeperson.setHversion(ResultUtil.getRsInt(rs, "hVersion"));
		homeperson.setRoleName(ResultUtil.getRsString(rs, "roleName"));
		homeperson.setNickName(ResultUtil.getRsString(rs, "nickName"));
		homeperson.setUserId(ResultUtil.getRsLong(rs, "userId"));
		homeperson.setContactNo(ResultUtil.getRsInt(rs, "contactNo"));
		homeperson.setLocNo(ResultUtil.getRsInt(rs, "locNo"));
		homeperson.setRestricted(ResultUtil.getRsString(rs, "restricted"));
		homeperson.setDiscontinued(ResultUtil.getRsString(rs, "discontinued"));
		homeperson.setLastName(ResultUtil.getRsString(rs, "lastName"));
		homeperson.setFirstName(ResultUtil.getRsString(rs, "firstName"));
		homeperson.setPhoneNo(ResultUtil.getRsString(rs, "phoneNo"));
		homeperson.setIsAdmin(ResultUtil.getRsInt(rs, "isAdmin"));
		homeperson.setHeaderImg(ResultUtil.getRsLong(rs, "headerImg"));
		homeperson.setEntryId(ResultUtil.getRsLong(rs, "entryId"));
		homeperson.setEntryDate(ResultUtil.getRsDate(rs, "entryDate"));
		homeperson.setDeleteId(ResultUtil.getRsLong(rs, "deleteId"));
		homeperson.setDeleteDate(ResultUtil.getRsDate(rs, "deleteDate"));
		homeperson.setUpdateId(ResultUtil.getRsLong(rs, "updateId"));
		homeperson.setUpdateDate(ResultUtil.getRsDate(rs, "updateDate"));
	}
	
	public static void Result2FamilyHeader(Cursor rs,FamilyHeader familyheader)
	{
		// Returns without filling anything when the cursor or the target is null.
		if(null == rs || null == familyheader){
			return ;
		}		
		// homeAcctFrom and homeAcctTo are the key pair used by the FamilyHeader delete builder.
		familyheader.setHomeAcctFrom(ResultUtil.getRsLong(rs, "homeAcctFrom"));
		familyheader.setHomeAcctTo(ResultUtil.getRsLong(rs, "homeAcctTo"));
		familyheader.setHversion(ResultUtil.getRsInt(rs, "hVersion"));
		familyheader.setHomeRoleFrom(ResultUtil.getRsString(rs, "homeRoleFrom"));
		familyheader.setFamilyTypeTo(ResultUtil.getRsInt(rs, "familyTypeTo"));
		familyheader.setHomeRoleApprove(ResultUtil.getRsString(rs, "homeRoleApprove"));
		familyheader.setFamilyTypeApprove(ResultUtil.getRsInt(rs, "familyTypeApprove"));
		familyheader.setType(ResultUtil.getRsString(rs, "type"));
		familyheader.setStatus(ResultUtil.getRsString(rs, "status"));
		familyheader.setRequestRef(ResultUtil.getRsString(rs, "requestRef"));
		// Request, approve and deny each carry a ref, a date and an id, read as a string, a date
		// and a long.
		familyheader.setRequestDate(ResultUtil.getRsDate(rs, "requestDate"));
		familyheader.setRequestId(ResultUtil.getRsLong(rs, "requestId"));
		familyheader.setApproveRef(ResultUtil.getRsString(rs, "approveRef"));
		familyheader.setApproveDate(ResultUtil.getRsDate(rs, "approveDate"));
		familyheader.setApproveId(ResultUtil.getRsLong(rs, "approveId"));
		familyheader.setDenyRef(ResultUtil.getRsString(rs, "denyRef"));
		familyheader.setDenyDate(ResultUtil.getRsDate(rs, "denyDate"));
		familyheader.setDenyId(ResultUtil.getRsLong(rs, "denyId"));
	}
	
	public static void Result2FamilyDetail(Cursor rs,FamilyDetail familydetail)
	{
		// Returns without filling anything when the cursor or the target is null.
		if(null == rs || null == familydetail){
			return ;
		}		
		// homeAcctNo and familyMember are the key pair used by the FamilyDetail delete builder.
		familydetail.setHomeAcctNo(ResultUtil.getRsLong(rs, "homeAcctNo"));
		familydetail.setFamilyMember(ResultUtil.getRsInt(rs, "familyMember"));
		familydetail.setHversion(ResultUtil.getRsInt(rs, "hVersion"));
		familydetail.setFamilyTypeTo(ResultUtil.getRsInt(rs, "familyTypeTo"));
		familydetail.setType(ResultUtil.getRsString(rs, "type"));
		familydetail.setFamilyName(ResultUtil.getRsString(rs, "familyName"));
		familydetail.setRoleName(ResultUtil.getRsString(rs, "roleName"));
		familydetail.setUserId(ResultUtil.getRsLong(rs, "userId"));
		familydetail.setContactNo(ResultUtil.getRsInt(rs, "contactNo"));
		familydetail.setLocNo(ResultUtil.getRsInt(rs, "locNo"));
		familydetail.setNickName(ResultUtil.getRsString(rs, "nickName"));
		familydetail.setRestricted(ResultUtil.getRsString(rs, "restricted"));
		familydetail.setDiscontinued(ResultUtil.getRsString(rs, "discontinued"));
		familydetail.setEntryId(ResultUtil.getRsLong(rs, "entryId"));
		familydetail.setEntryDate(ResultUtil.getRsDate(rs, "entryDate"));
		familydetail.setDeleteId(ResultUtil.getRsLong(rs, "deleteId"));
		familydetail.setDeleteDate(ResultUtil.getRsDate(rs, "deleteDate"));
		familydetail.setUpdateId(ResultUtil.getRsLong(rs, "updateId"));
		familydetail.setUpdateDate(ResultUtil.getRsDate(rs, "updateDate"));
	}
	
  
}
