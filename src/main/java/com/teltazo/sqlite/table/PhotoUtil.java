/*
 * Builds SQLite INSERT and DELETE statement text for four photo-cloud value objects (cart header,
 * cart detail, folder, folder detail), and fills those objects and FileType from the current row
 * of a Cursor. Each insert builder passes the object's map to PutValueUtil.ToColumnValuePair,
 * which returns a column list and a matching value list, and wraps them in INSERT INTO table( ...
 * ) VALUES ( ... ). Each delete builder selects rows by that table's key fields: numeric keys are
 * written bare, and text keys are quoted with embedded single quotes doubled. Readers pull one
 * column at a time through ResultUtil, so the cursor must already sit on a row.
 */
package com.teltazo.sqlite.table;

import android.database.Cursor;

import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.pic.FileType;
import com.teltazo.cloud.vo.pic.HomeCloudFolder;
import com.teltazo.cloud.vo.pic.HomeCloudFolderDetail;
import com.teltazo.cloud.vo.pic.PicCartDetail;
import com.teltazo.cloud.vo.pic.PicCartHeader;

import java.util.List;

/**
 * Every member is static and the class keeps no fields. The overloads share one name, so the table
 * is chosen by the Java type of the argument.
 */
public class PhotoUtil {

/*---------------------------- 上传购物车头档 start --------------------------------*/
    /**
     * 取得Insert档语法
     */
    public static String toInsertSql(PicCartHeader vo) {
        // A null value object yields null instead of a statement, so the caller must check for
        // null before executing the result.
        if (vo == null) return null;

        // Column names and values come from the object's own map, and ToColumnValuePair skips
        // entries whose value is null, so a field left null is left out of the INSERT.
        List<String> cvList = PutValueUtil.ToColumnValuePair(vo.toMap());

        if (cvList == null)
            return null;

        StringBuffer result = new StringBuffer();

        result.append("INSERT INTO ");
        result.append("PicCartHeader");
        result.append("( ");
        // Index 0 holds the comma-joined column names and index 1 holds the quoted values in the
        // same order. Both are built in one pass over the map, which keeps each value under its
        // column.
        result.append(cvList.get(0));
        result.append(")  ");
        result.append("VALUES (");
        // Example: a map with cartId 5 and comment a'b gives INSERT INTO PicCartHeader(
        // cartId,comment)  VALUES ('5','a''b'). The column order follows the map's iteration
        // order.
        result.append(cvList.get(1));
        result.append(")  ");

        return result.toString();
    }

    /**
     * 取得Delete档语法<br>
     */
    public static String toDeleteSql(PicCartHeader vo) {
        if (vo == null) return null;

        StringBuffer result = new StringBuffer();

        result.append("DELETE FROM  ");
        result.append("PicCartHeader");
        // cartId is appended without quotes, so its Java string form becomes a numeric literal in
        // the WHERE clause.
        result.append(" WHERE cartId= ");
        result.append(vo.getCartId());
        // The tab and the trailing newline are only whitespace between tokens and do not change
        // which rows match.
        result.append("\t ");
        result.append(" and homeAcctNo = ");
        // Both keys must match, so only the header of this cart in this account is removed.
        result.append(vo.getHomeAcctNo());
        result.append(" \n");

        return result.toString();
    }


/*---------------------------- 上传购物车头档 end ---------------------------------*/
/*---------------------------- 上传购物车明细 start --------------------------------*/

    /**
     * 取得Insert档语法
     */
    public static String toInsertSql(PicCartDetail vo) {
        // Same pattern as the header insert, targeting PicCartDetail with the detail object's map.
        if (vo == null) return null;

        List<String> cvList = PutValueUtil.ToColumnValuePair(vo.toMap());

        if (cvList == null)
            return null;

        StringBuffer result = new StringBuffer();

        result.append("INSERT INTO ");
        result.append("PicCartDetail");
        result.append("( ");
        result.append(cvList.get(0));
        result.append(")  ");
        result.append("VALUES (");
        result.append(cvList.get(1));
        result.append(")  ");

        return result.toString();
    }

    /**
     * 取得Delete档语法<br>
     */
    public static String toDeleteSql(PicCartDetail vo) {
        if (vo == null) return null;

        StringBuffer result = new StringBuffer();

        result.append("DELETE FROM  ");
        result.append("PicCartDetail");
        result.append(" WHERE cartId= ");
        result.append(vo.getCartId());
        result.append("\t ");
        // A detail row is identified by cart, line number and account together. Without cartLineNo
        // the statement would match every line of the cart.
        result.append(" and cartLineNo = ");
        result.append(vo.getCartLineNo());
        result.append("\t ");
        result.append(" and homeAcctNo = ");
        result.append(vo.getHomeAcctNo());
        result.append(" \n");

        return result.toString();
    }

/*---------------------------- 上传购物车明细 end ---------------------------------*/
/*---------------------------- 手机APP专用已上传资料夹 start --------------------------------*/
    /**
     * 取得Insert档语法
     */
    public static String toInsertSql(HomeCloudFolder vo) {
        if (vo == null) return null;

        // Same pattern as the other inserts, targeting HomeCloudFolder.
        List<String> cvList = PutValueUtil.ToColumnValuePair(vo.toMap());

        if (cvList == null)
            return null;

        StringBuffer result = new StringBuffer();

        result.append("INSERT INTO ");
        result.append("HomeCloudFolder");
        result.append("( ");
        result.append(cvList.get(0));
        result.append(")  ");
        result.append("VALUES (");
        result.append(cvList.get(1));
        result.append(")  ");

        return result.toString();
    }

    /**
     * 取得Delete档语法<br>
     */
    public static String toDeleteSql(HomeCloudFolder vo) {
        if (vo == null) return null;

        StringBuffer result = new StringBuffer();

        result.append("DELETE FROM  ");
        result.append("HomeCloudFolder");
        // Folder rows are keyed by account number and top-level folder name, not by a generated
        // id.
        result.append(" WHERE homeAcctNo= ");
        result.append(vo.getHomeAcctNo());
        result.append("\t ");
        result.append(" and folderLevel0 = '");
        // String.valueOf turns a null folder name into the text null. Doubling each single quote
        // keeps a name such as it's inside one SQL string literal.
        result.append(String.valueOf(vo.getFolderLevel0()).replace("'", "''") + "'");
        result.append(" \n");

        return result.toString();
    }


/*---------------------------- 明细资料夹 start --------------------------------*/

    /**
     * 取得Insert档语法
     */
    public static String toInsertSql(HomeCloudFolderDetail vo) {
        if (vo == null) return null;

        // Same pattern as the other inserts, targeting HomeCloudFolderDetail.
        List<String> cvList = PutValueUtil.ToColumnValuePair(vo.toMap());

        if (cvList == null)
            return null;

        StringBuffer result = new StringBuffer();

        result.append("INSERT INTO ");
        result.append("HomeCloudFolderDetail");
        result.append("( ");
        result.append(cvList.get(0));
        result.append(")  ");
        result.append("VALUES (");
        result.append(cvList.get(1));
        result.append(")  ");

        return result.toString();
    }

    /**
     * 取得Delete档语法<br>
     */
    public static String toDeleteSql(HomeCloudFolderDetail vo) {
        if (vo == null) return null;

        StringBuffer result = new StringBuffer();

        result.append("DELETE FROM  ");
        result.append("HomeCloudFolderDetail");
        // Four keys together pick one statistics row: account, date flag, top-level folder and
        // category.
        result.append(" WHERE homeAcctNo= ");
        result.append(vo.getHomeAcctNo());
        result.append("\t ");
        result.append(" and dateFlag = '");
        // The date is rendered to text by VoFormat.cvtDateStr and wrapped in quotes, so it has to
        // equal the text stored in dateFlag for the row to match.
        result.append(VoFormat.cvtDateStr(vo.getDateFlag()) + "'");
        result.append("\t ");
        result.append(" and folderLevel0 = '");
        result.append(String.valueOf(vo.getFolderLevel0()).replace("'", "''") + "'");
        result.append("\t ");
        result.append(" and catFlag = '");
        // The category is escaped the same way as the folder name, so a quote inside it stays part
        // of the literal.
        result.append(String.valueOf(vo.getCatFlag()).replace("'", "''") + "'");
        result.append(" \n");

        return result.toString();
    }

    /**
     * ResultSet2购物车头档
     */
    public static void Result2PicCartHeader(Cursor rs, PicCartHeader vo) {
        // Does nothing when either argument is null. Otherwise it reads the cursor's current row,
        // so the caller must first move the cursor onto a row, for example with moveToNext. Each
        // string passed to ResultUtil must equal a column name in the query result, such as
        // hVersion feeding setHversion. Dates are parsed from the column's text rather than read
        // as numbers.
        if (rs == null || vo == null)
            return;
        //家用资料夹账户代码
        vo.setHomeAcctNo(ResultUtil.getRsLong(rs, "homeAcctNo"));
        //云端上传购物车代码
        vo.setCartId(ResultUtil.getRsLong(rs, "cartId"));
        //并发控制码
        vo.setHversion(ResultUtil.getRsInt(rs, "hVersion"));
        //申请单号
        vo.setCartNo(ResultUtil.getRsString(rs,"cartNo"));
        //归属地 99:所有地区
        vo.setServiceTerr(ResultUtil.getRsInt(rs,"serviceTerr"));
        //状态 10:购物车订单 20:已上传
        vo.setCartStatus(ResultUtil.getRsString(rs,"cartStatus"));
        //购物车申请日期
        vo.setCartDate(ResultUtil.getRsDate(rs,"cartDate"));
        //档案总数
        vo.setCartTotalFile(ResultUtil.getRsInt(rs,"cartTotalFile"));
        //档案总容量(mb)
        vo.setCartTotalSize(ResultUtil.getRsDouble(rs,"cartTotalSize"));
        //购物车代码 10:手机购物车 20:电脑资料夹
        vo.setCartFromType(ResultUtil.getRsInt(rs,"cartFromType"));
        //购物车注解
        vo.setComment(ResultUtil.getRsString(rs,"comment"));
        //资料夹第１层
        vo.setFolderLevel0(ResultUtil.getRsString(rs,"folderLevel0"));
        //资料夹第２层
        vo.setFolderLevel1(ResultUtil.getRsString(rs,"folderLevel1"));
        //资料夹第３层
        vo.setFolderLevel2(ResultUtil.getRsString(rs,"folderLevel2"));
        //上传__否曾被上传过:N 已全部上传过:Y
        vo.setUploadFlag(ResultUtil.getRsString(rs,"uploadFlag"));
        //上传__已上传的日期
        vo.setUploadDate(ResultUtil.getRsDate(rs,"uploadDate"));
        //上传__上传操作者
        vo.setUploadUser(ResultUtil.getRsInt(rs,"uploadUser"));
        //备份__模式
        vo.setCartModel(ResultUtil.getRsInt(rs,"cartModel"));
        //移转至__账户代码
        vo.setToAcctNo(ResultUtil.getRsLong(rs,"toAcctNo"));
        //移转至__资料代码
        vo.setToUserId(ResultUtil.getRsLong(rs,"toUserId"));
        //登入__资料代码
        vo.setEntryId(ResultUtil.getRsLong(rs,"entryId"));
        //登入__日期时间
        vo.setEntryDate(ResultUtil.getRsDate(rs,"entryDate"));
        //删除__资料代码
        vo.setDeleteId(ResultUtil.getRsLong(rs,"deleteId"));
        //删除__日期时间
        vo.setDeleteDate(ResultUtil.getRsDate(rs,"deleteDate"));
        //更新__资料代码
        vo.setUpdateId(ResultUtil.getRsLong(rs,"updateId"));
        //更新__日期时间
        vo.setUpdateDate(ResultUtil.getRsDate(rs,"updateDate"));
    }

    /**
     * ResultSet2购物车明细档
     */
    public static void Result2PicCartDetail(Cursor rs, PicCartDetail vo) {
        // Reads the current cursor row into a cart detail object. cartLineNo, fileType and refType
        // are read as ints, fileNo and refNo as longs, and fileSize as a double, so each setter
        // receives the boxed type of its ResultUtil call.
        if (rs == null || vo == null)
            return;
        //家用资料夹账户代码
        vo.setHomeAcctNo(ResultUtil.getRsLong(rs,"homeAcctNo"));
        //云端上传购物车代码
        vo.setCartId(ResultUtil.getRsLong(rs,"cartId"));
        //购物车序号
        vo.setCartLineNo(ResultUtil.getRsInt(rs,"cartLineNo"));
        //并发控制码
        vo.setHversion(ResultUtil.getRsInt(rs,"hVersion"));
        //购物车明细__状态码 NA:准备中 EX:已转换PROMO
        vo.setLineStatus(ResultUtil.getRsString(rs,"lineStatus"));
        //档案唯一序号 个人范围
        vo.setFileNo(ResultUtil.getRsLong(rs,"fileNo"));
        //档案格式 照片__JPEG,JPG 影片__AVI,MP4 档案__PDF,DOC...
        vo.setFileType(ResultUtil.getRsInt(rs,"fileType"));
        //档案名称__含副档名
        vo.setFileName(ResultUtil.getRsString(rs,"fileName"));
        //档案所在路径
        vo.setLocation(ResultUtil.getRsString(rs,"location"));
        //备注
        vo.setComment(ResultUtil.getRsString(rs,"comment"));
        //档案日期
        vo.setCreateDate(ResultUtil.getRsDate(rs,"createDate"));
        //备注
        vo.setComment(ResultUtil.getRsString(rs,"comment"));
        //档案大小(Mb)
        vo.setFileSize(ResultUtil.getRsDouble(rs,"fileSize"));
        //语音档
        vo.setVoiceFile(ResultUtil.getRsString(rs,"voiceFile"));
        //参照编码
        vo.setRefNo(ResultUtil.getRsLong(rs,"refNo"));
        //参照类别 SO:销售单 AP:申请单
        vo.setRefType(ResultUtil.getRsInt(rs,"refType"));
        //登入__资料代码
        vo.setEntryId(ResultUtil.getRsLong(rs,"entryId"));
        //登入__日期时间
        vo.setEntryDate(ResultUtil.getRsDate(rs,"entryDate"));
        //删除__资料代码
        vo.setDeleteId(ResultUtil.getRsLong(rs,"deleteId"));
        //删除__日期时间
        vo.setDeleteDate(ResultUtil.getRsDate(rs,"deleteDate"));
        //更新__资料代码
        vo.setUpdateId(ResultUtil.getRsLong(rs,"updateId"));
        //更新__日期时间
        vo.setUpdateDate(ResultUtil.getRsDate(rs,"updateDate"));
    }

    /**
     * ResultSet2已上传资料夹
     */
    public static void Result2HomeCloudFolder(Cursor rs, HomeCloudFolder vo) {
        // Reads the current cursor row into a folder object. The per-kind counts are read as ints
        // and the per-kind sizes as longs, so a fractional size in the column is not carried into
        // the object.
        if (rs == null || vo == null)
            return;
        //家用资料夹账户代码
        vo.setHomeAcctNo(ResultUtil.getRsLong(rs,"homeAcctNo"));
        //资料夹第１层
        vo.setFolderLevel0(ResultUtil.getRsString(rs,"folderLevel0"));
        //资料夹第２层
        vo.setFolderLevel1(ResultUtil.getRsString(rs,"folderLevel1"));
        //资料夹第３层
        vo.setFolderLevel2(ResultUtil.getRsString(rs,"folderLevel2"));
        //并发控制码
        vo.setHversion(ResultUtil.getRsInt(rs,"hVersion"));
        //档案夹名称
        vo.setFolderName(ResultUtil.getRsString(rs,"folderName"));
        //影像档总笔数
        vo.setImageCount(ResultUtil.getRsInt(rs,"imageCount"));
        //影片档总笔数
        vo.setVideoCount(ResultUtil.getRsInt(rs,"videoCount"));
        //音乐档总笔数
        vo.setMusicCount(ResultUtil.getRsInt(rs,"musicCount"));
        //文件档总笔数
        vo.setDocumentCount(ResultUtil.getRsInt(rs,"documentCount"));
        //影像档总容量(Mb)
        vo.setImageSize(ResultUtil.getRsLong(rs,"imageSize"));
        //影片档总容量(Mb)
        vo.setVideoSize(ResultUtil.getRsLong(rs,"videoSize"));
        //音乐档总容量(Mb)
        vo.setMusicSize(ResultUtil.getRsLong(rs,"musicSize"));
        //文件档总容量(Mb)
        vo.setDocumentSize(ResultUtil.getRsLong(rs,"documentSize"));
        //建立说明
        vo.setCreateComment(ResultUtil.getRsString(rs,"createComment"));
        //更新说明
        vo.setUpdateComment(ResultUtil.getRsString(rs,"updateComment"));
        //删除说明
        vo.setDeleteComment(ResultUtil.getRsString(rs,"deleteComment"));
        //建立__资料代码
        vo.setCreateId(ResultUtil.getRsLong(rs,"createId"));
        //建立__日期时间
        vo.setCreateDate(ResultUtil.getRsDate(rs,"createDate"));
        //删除__资料代码
        vo.setDeleteId(ResultUtil.getRsLong(rs,"deleteId"));
        //删除__日期时间
        vo.setDeleteDate(ResultUtil.getRsDate(rs,"deleteDate"));
        //更新__资料代码
        vo.setUpdateId(ResultUtil.getRsLong(rs,"updateId"));
        //更新__日期时间
        vo.setUpdateDate(ResultUtil.getRsDate(rs,"updateDate"));
    }
/*---------------------------- 手机APP专用已上传资料夹 end ---------------------------------*/

    /**
     * ResultSet2明细资料夹
     */
    public static void Result2HomeCloudFolderDetail(Cursor rs, HomeCloudFolderDetail vo) {
        // Reads the current cursor row into a folder detail object. dateFlag is parsed from text
        // into a Date, and fileList is kept as the raw column string without splitting.
        if (rs == null || vo == null)
            return;
        //家用资料夹账户代码
        vo.setHomeAcctNo(ResultUtil.getRsLong(rs,"homeAcctNo"));
        //资料夹第１层
        vo.setFolderLevel0(ResultUtil.getRsString(rs,"folderLevel0"));
        //统计日期
        vo.setDateFlag(ResultUtil.getRsDate(rs,"dateFlag"));
        //统计分类
        vo.setCatFlag(ResultUtil.getRsString(rs,"catFlag"));
        //并发控制码
        vo.setHversion(ResultUtil.getRsInt(rs,"hVersion"));
        //档案永续序号清单
        vo.setFileList(ResultUtil.getRsString(rs,"fileList"));
        //影像档总笔数
        vo.setImageCount(ResultUtil.getRsInt(rs,"imageCount"));
        //影片档总笔数
        vo.setVideoCount(ResultUtil.getRsInt(rs,"videoCount"));
        //音乐档总笔数
        vo.setMusicCount(ResultUtil.getRsInt(rs,"musicCount"));
        //文件档总笔数
        vo.setDocumentCount(ResultUtil.getRsInt(rs,"documentCount"));
        //影像档总容量(Mb)
        vo.setImageSize(ResultUtil.getRsLong(rs,"imageSize"));
        //影片档总容量(Mb)
        vo.setVideoSize(ResultUtil.getRsLong(rs,"videoSize"));
        //音乐档总容量(Mb)
        vo.setMusicSize(ResultUtil.getRsLong(rs,"musicSize"));
        //文件档总容量(Mb)
        vo.setDocumentSize(ResultUtil.getRsLong(rs,"documentSize"));
        //更新说明
        vo.setUpdateComment(ResultUtil.getRsString(rs,"updateComment"));
        //更新__资料代码
        vo.setUpdateId(ResultUtil.getRsLong(rs,"updateId"));
        //更新__日期时间
        vo.setUpdateDate(ResultUtil.getRsDate(rs,"updateDate"));
    }

    /**
     * ResultSet2档案格式
     */
    public static void Result2FileType(Cursor rs, FileType vo) {
        // Reads the current cursor row into a FileType. fileType is the numeric code, while
        // fileCat and fileFormat are copied as plain strings.
        if (rs == null || vo == null)
            return;
        //档案格式
        vo.setFileType(ResultUtil.getRsInt(rs,"fileType"));
        //并发控制码
        vo.setHversion(ResultUtil.getRsInt(rs,"hVersion"));
        //档案格式名称
        vo.setTypeDesc(ResultUtil.getRsString(rs,"typeDesc"));
        //档案分类 PC:照片 VD:影片 MI:音乐 DO:档案
        vo.setFileCat(ResultUtil.getRsString(rs,"fileCat"));
        //档案类型 JPG,PDF,MP3
        vo.setFileFormat(ResultUtil.getRsString(rs,"fileFormat"));
        //档案来源说明
        vo.setFileSource(ResultUtil.getRsString(rs,"fileSource"));
        //登入__资料代码
        vo.setEntryId(ResultUtil.getRsLong(rs,"entryId"));
        //登入__日期时间
        vo.setEntryDate(ResultUtil.getRsDate(rs,"entryDate"));

    }

}
