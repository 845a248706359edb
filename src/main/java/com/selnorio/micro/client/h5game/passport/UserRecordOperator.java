/*
 * Stores the signed-in user's record in one SQLite table reached through the app's content
 * provider, and rebuilds a user object from it. Writes go through toContentValues, which encrypts
 * the account, phone and email, joins each membership's password prefix and suffix into one comma
 * string, and stamps the row with a data version and the current time. Reads take the newest row
 * by update_time and reverse those steps in fromCursor. The provider calls back createDatabase and
 * upgradeDatabase to build or extend the schema, and calls whereClause and whereArgs to match rows
 * by account. Every column is addressed by its position in columnNames, so that array, the create
 * statement and the upgrade steps must stay in step.
 */
package com.selnorio.micro.client.h5game.passport;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.passportsdk.api.PassportCache;
import com.iqiyi.passportsdk.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.db.QiyiContentProvider;
import org.velreren.basecore.utils.StringTool;

/**
 * One object serves as both the provider's table contract and the passport cache contract; its
 * only state is the context plus static schema constants.
 */
public class UserRecordOperator implements QiyiContentProvider.ITable, PassportCache {
	public static final String TAG = "UserRecordOperator";
	private final Context context;
	private static final String TABLE_NAME = "user_tbl";
	/**
	 * Value written into dbDataVersion on every save; fromCursor decrypts the account, phone and
	 * email only on rows that carry exactly this value.
	 */
	private static final int DB_DATA_VERSION_980 = 980; 
	private static final int DB_DATA_VERSION = DB_DATA_VERSION_980;
	
	/**
	 * Column names in table order, 52 entries with indices 0 through 51. Every other method refers
	 * to a column by its index here, so a new column must be appended at the end and also added to
	 * CREATE_TABLE_SQL and upgradeDatabase; inserting one in the middle would shift every numeric
	 * index used below.
	 */
	private static final String[] columnNames = {
		"id", 				// 0
		"userAccount", 		// 1
		"userPwd", 			// 2
		"currentDayDownloadCount", // 3
		"uid", 				// 4
		"uname", 			// 5
		"cookie_qencry",  	// 6
		"deadline", 		// 7
		"is_login",			// 8
		"update_time", 		// 9
		"icon", 			// 10
		"vip_code",			// 11
		"vip_type",			// 12
		"type",				// 13
		"vipstatus",		// 14
		"surplus" ,			// 15
		"etc1",				// 16
		"etc2",				// 17
		"phone",			// 18
		"area_code",		// 19
		"vip_level",		// 20
		"email",			// 21
		"autoRenew",		// 22
		
		"tennis_vip_type",	// 23
		"tennis_type",		// 24
		"tennis_vip_status",// 25
		"tennis_surplus",	// 26
		"tennis_vip_level", // 27
		"tennis_vip_autoRenew",	// 28
		"tennis_vip_deadline",  // 29
		"tennis_vip_code",		// 30
		
		"tennisPwd",		// 31
		"gender",			// 32
		
		"fun_vip_type",		// 33 
		"fun_type",			// 34
		"fun_vip_status",	// 35
		"fun_surplus",		// 36
		"fun_vip_level",	// 37
		"fun_vip_autoRenew",	// 38
		"fun_vip_deadline",		// 39
		"fun_vip_code",			// 40
		"funPwd",				// 41
		
		"sport_vip_type",	// 42 
		"sport_type",		// 43
		"sport_vip_status",	// 44
		"sport_surplus",	// 45
		"sport_vip_level",	// 46
		"sport_vip_autoRenew",	// 47
		"sport_vip_deadline",		// 48
		"sport_vip_code",			// 49
		"sportPwd",				// 50
		
		"dbDataVersion",		// 51
	};

	/**
	 * Schema for a fresh install, with all 52 columns. id is the integer primary key;
	 * currentDayDownloadCount, is_login and dbDataVersion are integers; update_time is declared
	 * datetime; the rest are text. It must end up with the same columns that upgradeDatabase adds
	 * piecemeal to older tables.
	 */
	private static final String CREATE_TABLE_SQL = new StringBuffer()
    .append("create table ")
    .append(TABLE_NAME)
    .append("(")
    .append(columnNames[0]).append(" integer primary key, ")
    .append(columnNames[1]).append(" text, ")
    .append(columnNames[2]).append(" text, ")
    .append(columnNames[3]).append(" integer, ")
    .append(columnNames[4]).append(" text, ")
    .append(columnNames[5]).append(" text, ")
    .append(columnNames[6]).append(" text,")
    .append(columnNames[7]).append(" text,")
    .append(columnNames[8]).append(" integer, ")
    .append(columnNames[9]).append(" datetime,")
    .append(columnNames[10]).append(" text,")
    .append(columnNames[11]).append(" text,")
    .append(columnNames[12]).append(" text,")
    .append(columnNames[13]).append(" text,")
    .append(columnNames[14]).append(" text,")
    .append(columnNames[15]).append(" text,")
    .append(columnNames[16]).append(" text,")
    .append(columnNames[17]).append(" text,")
    .append(columnNames[18]).append(" text,")
    .append(columnNames[19]).append(" text,")
    .append(columnNames[20]).append(" text,")
    .append(columnNames[21]).append(" text,")
    .append(columnNames[22]).append(" text,")
    
    .append(columnNames[23]).append(" text,")
    .append(columnNames[24]).append(" text,")
    .append(columnNames[25]).append(" text,")
    .append(columnNames[26]).append(" text,")
    .append(columnNames[27]).append(" text,")
    .append(columnNames[28]).append(" text,")
    .append(columnNames[29]).append(" text,")
    .append(columnNames[30]).append(" text,")
    
    .append(columnNames[31]).append(" text,")
    .append(columnNames[32]).append(" text,")
    
    .append(columnNames[33]).append(" text,")
    .append(columnNames[34]).append(" text,")
    .append(columnNames[35]).append(" text,")
    .append(columnNames[36]).append(" text,")
    .append(columnNames[37]).append(" text,")
    .append(columnNames[38]).append(" text,")
    .append(columnNames[39]).append(" text,")
    .append(columnNames[40]).append(" text,")
    .append(columnNames[41]).append(" text,")
    
    .append(columnNames[42]).append(" text,")
    .append(columnNames[43]).append(" text,")
    .append(columnNames[44]).append(" text,")
    .append(columnNames[45]).append(" text,")
    .append(columnNames[46]).append(" text,")
    .append(columnNames[47]).append(" text,")
    .append(columnNames[48]).append(" text,")
    .append(columnNames[49]).append(" text,")
    .append(columnNames[50]).append(" text,")
    
    .append(columnNames[51]).append(" integer")
    .append(");")
    .toString();
	
	public UserRecordOperator(Context _context) {
		// Kept for the content resolver calls in the query and insert methods.
		context = _context;
		
		// Registering under the table name ties user_tbl to this object, so the provider can send
		// schema creation, upgrades and row matching here. The URIs built from TABLE_NAME in the
		// query and insert methods address this same table.
		QiyiContentProvider.registerTable(context, TABLE_NAME, this);
	}
	
	
	/**
	 * Returns the most recently updated row as a user object. When the query fails or the table
	 * has no rows, it returns an empty object instead, so callers never receive null.
	 */
	@Override
	public UserInfo queryUserInfo() {
		// Fallback result for the no-row and failure paths.
		final UserInfo mUserInfo = new UserInfo();
		
		Cursor cursor = null;
		try {
			// The sort argument carries both the ordering and the "limit 1" that follows the ORDER
			// BY, so at most one row comes back: the one with the latest update_time. The full
			// column list is passed because fromCursor looks up every column by name.
			cursor = context.getContentResolver().query(
					QiyiContentProvider.createUri(TABLE_NAME), 
					columnNames, 
					null,
					null, 
					columnNames[9] + " desc limit 1");//最新数据
		} catch (Throwable e) {
			// A failed query leaves cursor null, and the method falls through to the empty result.
			e.printStackTrace();
		}

		if (cursor != null) {
			try {
				// Only the first row is used. Returning from inside the loop still runs the
				// finally block, so the cursor is closed on every path.
				while (cursor.moveToNext()) {
					UserInfo info = fromCursor(cursor);
					
					return info;
				}
			} catch (Throwable e) {
				// Errors while mapping the row are printed, and the empty user object is returned
				// instead.
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		
		return mUserInfo;
	}
	
	/**
	 * Saves one user record and returns the row id parsed from the URI the provider hands back. It
	 * returns -1 when the argument is null or when the insert throws.
	 */
	@Override
	public long insertUserInfo(UserInfo mUserInfo) {
		long ret = -1;
		if (mUserInfo != null) {
			try {
				Uri uri = context.getContentResolver().insert(
						QiyiContentProvider.createUri(TABLE_NAME),
						toContentValues(mUserInfo));
				
				// parseId reads the URI's last path segment as a number. A null or non-numeric URI
				// throws here; the exception is caught and ret stays at -1.
				ret = ContentUris.parseId(uri);
			}catch(Exception e) {
				e.printStackTrace();
			}
			// The result is logged only for non-null input.
			CoreLog.debug(TAG, new Object[]{"ret result is : ", ret});
		}
		
		return ret;
	}

	/**
	 * Maps a user object to column values; a null user gives an empty ContentValues. As a side
	 * effect, it overwrites the caller's data version with the current constant before writing it.
	 */
	protected ContentValues toContentValues(UserInfo mUserInfo) {
		ContentValues value 	= new ContentValues();
		
		if (mUserInfo != null) {
			mUserInfo.setDbDataVersion(DB_DATA_VERSION_980);
			value.put(columnNames[51], mUserInfo.getDbDataVersion());
			
			// Every saved row uses primary key 1, so the table can hold only one row under that
			// key.
			value.put(columnNames[0], 1);
			
			// If encryption returns an empty result, the plain account is stored instead. On read,
			// an empty decryption result likewise keeps the stored text.
			String userAccount = mUserInfo.getUserAccount();//账号加密存储
			if (!TextUtils.isEmpty(userAccount)) {
				String enc = org.velreren.basecore.crypto.AesUtils.encrypt(userAccount);
				if (!TextUtils.isEmpty(enc)) {
					userAccount = enc;
				} 
			}
			
			value.put(columnNames[1], userAccount);
			// lastIcon is written first. When a login response exists, its icon overwrites this
			// same column further down.
			value.put(columnNames[10], mUserInfo.getLastIcon());
			value.put(columnNames[19], mUserInfo.getAreaCode());
			
			// userPwd holds the main membership's password prefix and suffix as "prefix,suffix",
			// or an empty string when either part is missing. The three other memberships use
			// their own columns in the same way.
			value.put(columnNames[2], buildVipCode(mUserInfo));
			
			value.put(columnNames[31], buildTennisVipCode(mUserInfo));
			value.put(columnNames[41], buildFunVipCode(mUserInfo));
			value.put(columnNames[50], buildSportVipCode(mUserInfo));
			
			value.put(columnNames[3], mUserInfo.getCurrentDayDownloadCount());
			
			// Without a login response, only these are written: account, icon, area code, the
			// password strings, download count, status and timestamp. The identity, contact and
			// membership columns are left out of the values.
			if (mUserInfo.getLoginResponse() != null) {
				value.put(columnNames[4], mUserInfo.getLoginResponse().getUserId());
				value.put(columnNames[5], mUserInfo.getLoginResponse().nickname);
				value.put(columnNames[6], mUserInfo.getLoginResponse().cookieQencry);
				value.put(columnNames[10], mUserInfo.getLoginResponse().icon);
				value.put(columnNames[32], mUserInfo.getLoginResponse().gender);
				
				// Phone follows the same encrypt-or-keep-plain rule as the account.
				String phone = mUserInfo.getLoginResponse().phone;
				if (!TextUtils.isEmpty(phone)) {
					String enc = org.velreren.basecore.crypto.AesUtils.encrypt(phone);
					if (!TextUtils.isEmpty(enc)) {
						phone = enc;
					} 
				}
				value.put(columnNames[18], phone);
				
				// Email follows the same encrypt-or-keep-plain rule as the account.
				String email = mUserInfo.getLoginResponse().email;
				if (!TextUtils.isEmpty(email)) {
					String enc = org.velreren.basecore.crypto.AesUtils.encrypt(email);
					if (!TextUtils.isEmpty(enc)) {
						email = enc;
					} 
				}
				value.put(columnNames[21], email);
				
				// Each membership block writes its type, level, renewal flag, deadline and code
				// only when that membership object is present.
				if (mUserInfo.getLoginResponse().vip != null) {
					value.put(columnNames[7], mUserInfo.getLoginResponse().vip.deadline);
					value.put(columnNames[11], mUserInfo.getLoginResponse().vip.code);
					value.put(columnNames[12], mUserInfo.getLoginResponse().vip.vipType);
					value.put(columnNames[13], mUserInfo.getLoginResponse().vip.type);
					value.put(columnNames[20], mUserInfo.getLoginResponse().vip.level);
					value.put(columnNames[22], mUserInfo.getLoginResponse().vip.autoRenew);
				}
				
				if (mUserInfo.getLoginResponse().tennisVip != null) {
					value.put(columnNames[23], mUserInfo.getLoginResponse().tennisVip.vipType);
					value.put(columnNames[24],mUserInfo.getLoginResponse().tennisVip.type);
					
					value.put(columnNames[27], mUserInfo.getLoginResponse().tennisVip.level);
					value.put(columnNames[28], mUserInfo.getLoginResponse().tennisVip.autoRenew);
					
					value.put(columnNames[29], mUserInfo.getLoginResponse().tennisVip.deadline);
					value.put(columnNames[30], mUserInfo.getLoginResponse().tennisVip.code);
				}
				
				if (mUserInfo.getLoginResponse().funVip != null) {
					value.put(columnNames[33], mUserInfo.getLoginResponse().funVip.vipType);
					value.put(columnNames[34],mUserInfo.getLoginResponse().funVip.type);
					value.put(columnNames[37], mUserInfo.getLoginResponse().funVip.level);
					value.put(columnNames[38], mUserInfo.getLoginResponse().funVip.autoRenew);
					value.put(columnNames[39], mUserInfo.getLoginResponse().funVip.deadline);
					value.put(columnNames[40], mUserInfo.getLoginResponse().funVip.code);
				}
				
				if (mUserInfo.getLoginResponse().sportVip != null) {
					value.put(columnNames[42], mUserInfo.getLoginResponse().sportVip.vipType);
					value.put(columnNames[43],mUserInfo.getLoginResponse().sportVip.type);
					
					value.put(columnNames[46], mUserInfo.getLoginResponse().sportVip.level);
					value.put(columnNames[47], mUserInfo.getLoginResponse().sportVip.autoRenew);
					
					value.put(columnNames[48], mUserInfo.getLoginResponse().sportVip.deadline);
					value.put(columnNames[49], mUserInfo.getLoginResponse().sportVip.code);
				}
			}
			
			// The status is stored as its enum ordinal, and fromCursor indexes
			// USER_STATUS.values() with it. Reordering the enum constants would therefore change
			// what stored rows mean.
			value.put(columnNames[8], mUserInfo.getUserStatus().ordinal());
			
			// This pattern gives fixed-width text whose string order matches time order, which the
			// update_time descending sort in queryUserInfo depends on. The time is formatted in
			// the device's default time zone.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date=new Date();
			value.put(columnNames[9], format.format(date));
		}
		
		return value;
	}
	
	/**
	 * Builds a user object from the cursor's current row. Every name in columnNames must be in the
	 * projection, since getColumnIndex returns -1 for a missing column. A null cursor yields an
	 * empty user.
	 */
	protected UserInfo fromCursor(Cursor cursor) {
		UserInfo mUserInfo= new UserInfo();
		
		if (cursor != null) {
			// Any stored value other than the current constant, including rows saved before this
			// column existed, means the account, phone and email below are used as stored, without
			// decryption.
			int dbDataVersion = cursor.getInt(cursor.getColumnIndex(columnNames[51]));
			mUserInfo.setDbDataVersion(dbDataVersion);
			CoreLog.debug(TAG,"dbDataVersion:" + dbDataVersion);
			
			String userAccount = cursor.getString(cursor.getColumnIndex(columnNames[1]));
			// An empty decryption result keeps the stored text, so a plain value written when
			// encryption failed still reads back unchanged.
			if (dbDataVersion == DB_DATA_VERSION_980 && !TextUtils.isEmpty(userAccount)) {
				
				String enc = org.velreren.basecore.crypto.AesUtils.decrypt(userAccount);
				if (!TextUtils.isEmpty(enc)) {
					userAccount = enc;
				} 
			}
			mUserInfo.setUserAccount(userAccount);
			mUserInfo.setLastIcon(cursor.getString(cursor.getColumnIndex(columnNames[10])));
			mUserInfo.setAreaCode(cursor.getString(cursor.getColumnIndex(columnNames[19])));
			mUserInfo.setCurrentDayDownloadCount(cursor.getInt(cursor.getColumnIndex(columnNames[3])));
			// The integer in is_login is the ordinal written by toContentValues and is used
			// directly as an index into the enum values.
			mUserInfo.setUserStatus(UserInfo.USER_STATUS.values()[cursor.getInt(cursor.getColumnIndex(columnNames[8]))]);
			
			// A login response and all four membership objects are always created, even when their
			// columns are null, so callers can read their fields without null checks on the
			// objects.
			mUserInfo.setLoginResponse(new UserInfo.LoginResponse());
			mUserInfo.getLoginResponse().setUserId(cursor.getString(cursor.getColumnIndex(columnNames[4])));
			mUserInfo.getLoginResponse().nickname = cursor.getString(cursor.getColumnIndex(columnNames[5]));
			mUserInfo.getLoginResponse().cookieQencry = cursor.getString(cursor.getColumnIndex(columnNames[6]));
			// The login response icon comes from the same column as lastIcon above.
			mUserInfo.getLoginResponse().icon = cursor.getString(cursor.getColumnIndex(columnNames[10]));
			mUserInfo.getLoginResponse().gender = cursor.getString(cursor.getColumnIndex(columnNames[32])); //gender
			mUserInfo.getLoginResponse().areaCode = cursor.getString(cursor.getColumnIndex(columnNames[19]));
			
			String phone = cursor.getString(cursor.getColumnIndex(columnNames[18]));
			if (dbDataVersion == DB_DATA_VERSION_980 && !TextUtils.isEmpty(phone)) {
				String enc = org.velreren.basecore.crypto.AesUtils.decrypt(phone);
				if (!TextUtils.isEmpty(enc)) {
					phone = enc;
				} 
			}
			mUserInfo.getLoginResponse().phone = phone;
		
			String email = cursor.getString(cursor.getColumnIndex(columnNames[21]));
			if (dbDataVersion == DB_DATA_VERSION_980 && !TextUtils.isEmpty(email)) {
				String enc = org.velreren.basecore.crypto.AesUtils.decrypt(email);
				if (!TextUtils.isEmpty(enc)) {
					email = enc;
				} 
			}
			mUserInfo.getLoginResponse().email = email;
			
			mUserInfo.getLoginResponse().vip = new UserInfo.Vip();
			mUserInfo.getLoginResponse().vip.deadline = cursor.getString(cursor.getColumnIndex(columnNames[7]));
			mUserInfo.getLoginResponse().vip.code = cursor.getString(cursor.getColumnIndex(columnNames[11]));
			mUserInfo.getLoginResponse().vip.vipType = cursor.getString(cursor.getColumnIndex(columnNames[12]));
			mUserInfo.getLoginResponse().vip.type = cursor.getString(cursor.getColumnIndex(columnNames[13]));
			mUserInfo.getLoginResponse().vip.level = cursor.getString(cursor.getColumnIndex(columnNames[20]));	
			mUserInfo.getLoginResponse().vip.autoRenew = cursor.getString(cursor.getColumnIndex(columnNames[22]));
			
			// The combined password column is split back into its two parts. Example: a stored
			// "ab,cd" gives prefix "ab" and suffix "cd", while a null or empty value gives "" for
			// both.
			mUserInfo.getLoginResponse().vip.pwdPrefix = beforeComma(cursor.getString(cursor.getColumnIndex(columnNames[2]))) ;
			mUserInfo.getLoginResponse().vip.pwdSuffix = afterComma(cursor.getString(cursor.getColumnIndex(columnNames[2]))) ;
			
			mUserInfo.getLoginResponse().tennisVip = new UserInfo.TennisVip();
			mUserInfo.getLoginResponse().tennisVip.vipType = cursor.getString(cursor.getColumnIndex(columnNames[23]));
			mUserInfo.getLoginResponse().tennisVip.type = cursor.getString(cursor.getColumnIndex(columnNames[24]));
			
			// Same split for the tennis membership's own password column.
			mUserInfo.getLoginResponse().tennisVip.pwdPrefix = beforeComma(cursor.getString(cursor.getColumnIndex(columnNames[31]))) ;
			mUserInfo.getLoginResponse().tennisVip.pwdSuffix = afterComma(cursor.getString(cursor.getColumnIndex(columnNames[31]))) ;
			
			mUserInfo.getLoginResponse().tennisVip.level = cursor.getString(cursor.getColumnIndex(columnNames[27]));	
			mUserInfo.getLoginResponse().tennisVip.autoRenew = cursor.getString(cursor.getColumnIndex(columnNames[28]));
			mUserInfo.getLoginResponse().tennisVip.deadline = cursor.getString(cursor.getColumnIndex(columnNames[29]));
			mUserInfo.getLoginResponse().tennisVip.code = cursor.getString(cursor.getColumnIndex(columnNames[30]));
			
			mUserInfo.getLoginResponse().funVip = new UserInfo.FunVip();
			mUserInfo.getLoginResponse().funVip.vipType = cursor.getString(cursor.getColumnIndex(columnNames[33]));
			mUserInfo.getLoginResponse().funVip.type = cursor.getString(cursor.getColumnIndex(columnNames[34]));
			
			// Same split for the fun membership's own password column.
			mUserInfo.getLoginResponse().funVip.pwdPrefix = beforeComma(cursor.getString(cursor.getColumnIndex(columnNames[41]))) ;
			mUserInfo.getLoginResponse().funVip.pwdSuffix = afterComma(cursor.getString(cursor.getColumnIndex(columnNames[41]))) ;
			
			mUserInfo.getLoginResponse().funVip.level = cursor.getString(cursor.getColumnIndex(columnNames[37]));	
			mUserInfo.getLoginResponse().funVip.autoRenew = cursor.getString(cursor.getColumnIndex(columnNames[38]));
			mUserInfo.getLoginResponse().funVip.deadline = cursor.getString(cursor.getColumnIndex(columnNames[39]));
			mUserInfo.getLoginResponse().funVip.code = cursor.getString(cursor.getColumnIndex(columnNames[40]));
			
			mUserInfo.getLoginResponse().sportVip = new UserInfo.SportVip();
			mUserInfo.getLoginResponse().sportVip.vipType = cursor.getString(cursor.getColumnIndex(columnNames[42]));
			mUserInfo.getLoginResponse().sportVip.type = cursor.getString(cursor.getColumnIndex(columnNames[43]));
			
			// Same split for the sport membership's own password column.
			mUserInfo.getLoginResponse().sportVip.pwdPrefix = beforeComma(cursor.getString(cursor.getColumnIndex(columnNames[50]))) ;
			mUserInfo.getLoginResponse().sportVip.pwdSuffix = afterComma(cursor.getString(cursor.getColumnIndex(columnNames[50]))) ;
			
			mUserInfo.getLoginResponse().sportVip.level = cursor.getString(cursor.getColumnIndex(columnNames[46]));	
			mUserInfo.getLoginResponse().sportVip.autoRenew = cursor.getString(cursor.getColumnIndex(columnNames[47]));
			mUserInfo.getLoginResponse().sportVip.deadline = cursor.getString(cursor.getColumnIndex(columnNames[48]));
			mUserInfo.getLoginResponse().sportVip.code = cursor.getString(cursor.getColumnIndex(columnNames[49]));
			
			return mUserInfo;
		}
		
		return mUserInfo;
	}
	
	/**
	 * Returns the text before the first comma, so "ab,cd,ef" gives "ab". Empty input, input with
	 * no comma, and a comma at index 0 all give "".
	 */
	private static String beforeComma(String vipCode) {
		String result = "";
		
		try {
			if(StringTool.isEmpty(vipCode)) {
				return result;
			} else {
				if (vipCode.indexOf(",") > 0) {
					result = vipCode.substring(0, vipCode.indexOf(",")); 
				} else {
					result = ""; 
				}
				return result;
			}
		} catch (Exception e) {
		}
		
		return result;
	}
	

	/**
	 * Returns everything after the first comma, so "ab,cd,ef" gives "cd,ef", and "ab," gives ""
	 * because the substring starts at the string's length. As in beforeComma, empty input, no
	 * comma or a leading comma give "".
	 */
	private static String afterComma(String vipCode) {
		String result = "";
		
		try {
			if(StringTool.isEmpty(vipCode)) {
				return result;
			} else {
				if (vipCode.indexOf(",") > 0 && vipCode.indexOf(",") < vipCode.length()) {
					result = vipCode.substring(vipCode.indexOf(",") + 1); 
				} else {
					result = ""; 
				}
				return result;
			}
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * Joins the main membership's prefix and suffix as "prefix,suffix"; for example, "ab" and "cd"
	 * give "ab,cd", which beforeComma and afterComma split back. A missing login response, a
	 * missing membership or either part empty yields "", so a half-filled pair is never stored.
	 */
	private static String buildVipCode(UserInfo mUserInfo) {
		String result = "";
		
		if (mUserInfo.getLoginResponse() != null) {
			
			if (mUserInfo.getLoginResponse().vip != null) {
				String d = mUserInfo.getLoginResponse().vip.pwdPrefix;
				String j = mUserInfo.getLoginResponse().vip.pwdSuffix;
				if(StringTool.isEmpty(d) || StringTool.isEmpty(j)) {
					return result;
				} else {
					return d + "," + j;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same rule as buildVipCode, applied to the tennis membership; the result goes into tennisPwd.
	 */
	private static String buildTennisVipCode(UserInfo mUserInfo) {
		String result = "";
		
		if (mUserInfo.getLoginResponse() != null) {
			
			if (mUserInfo.getLoginResponse().tennisVip != null) {
				String d = mUserInfo.getLoginResponse().tennisVip.pwdPrefix;
				String j = mUserInfo.getLoginResponse().tennisVip.pwdSuffix;
				if(StringTool.isEmpty(d) || StringTool.isEmpty(j)) {
					return result;
				} else {
					return d + "," + j;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same rule as buildVipCode, applied to the fun membership; the result goes into funPwd.
	 */
	private static String buildFunVipCode(UserInfo mUserInfo) {
		String result = "";
		
		if (mUserInfo.getLoginResponse() != null) {
			
			if (mUserInfo.getLoginResponse().funVip != null) {
				String d = mUserInfo.getLoginResponse().funVip.pwdPrefix;
				String j = mUserInfo.getLoginResponse().funVip.pwdSuffix;
				if(StringTool.isEmpty(d) || StringTool.isEmpty(j)) {
					return result;
				} else {
					return d + "," + j;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same rule as buildVipCode, applied to the sport membership; the result goes into sportPwd.
	 */
	private static String buildSportVipCode(UserInfo mUserInfo) {
		String result = "";
		
		if (mUserInfo.getLoginResponse() != null) {
			
			if (mUserInfo.getLoginResponse().sportVip != null) {
				String d = mUserInfo.getLoginResponse().sportVip.pwdPrefix;
				String j = mUserInfo.getLoginResponse().sportVip.pwdSuffix;
				if(StringTool.isEmpty(d) || StringTool.isEmpty(j)) {
					return result;
				} else {
					return d + "," + j;
				}
			}
		}
		
		return result;
	}

	/**
	 * Selection handed to the provider for this table: rows whose userAccount equals a single
	 * bound argument.
	 */
	@Override
	public String whereClause(ContentValues contentvalues)
    {
        return columnNames[1] + " = ?";
    }

	/**
	 * The bound argument is the userAccount from the given values. When those values come from
	 * toContentValues, it is the encrypted form, which matches what is stored.
	 */
	@Override
    public String[] whereArgs(ContentValues contentvalues)
    {
        return (new String[] {
        	String.valueOf(contentvalues.get(columnNames[1]))
        });
    }

	/**
	 * Adds the columns introduced after each old schema version. The checks are cumulative:
	 * oldVersion 79, for example, runs the blocks for 79, 83 and 86, adding the fun, sport and
	 * dbDataVersion columns. Within one block, a failing alter skips the rest of that block, but
	 * later blocks still run.
	 */
	@Override
	public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion, QiyiContentProvider.AppAdapter.BaseDBHelper baseDBHelper) {
		CoreLog.debug(TAG, new Object[]{
				"oldVersion is: ", Integer.valueOf(oldVersion), "new Version is: " + newVersion});
		
		// Each step only adds nullable columns, so existing rows keep their data and read null in
		// the new columns.
		if(oldVersion <= 50){
			try {
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[18] + " text");	// phone
			} catch (Exception e) {
				CoreLog.error(TAG,"alter table", TABLE_NAME, " error!");
			}
		}
		
		if(oldVersion <= 51){
			try {
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[19] + " text");	// area_code
			} catch (Exception e) {
				CoreLog.error(TAG,"alter table", TABLE_NAME, " error!");
			}
		}
		
		if(oldVersion <= 64){
			try {
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[20] + " text");	// vip_level
			} catch (Exception e) {
				CoreLog.error(TAG,"alter table", TABLE_NAME, " error!");
			}
		}
		
		// Both columns share one try, so if the email column cannot be added, autoRenew is not
		// attempted.
		if(oldVersion <= 71){
			try {
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[21] + " text");	// email
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[22] + " text");	// autoRenew
			} catch (Exception e) {
				CoreLog.error(TAG,"alter table", TABLE_NAME, " error!");
			}
		}
		
		// The tennis membership columns and their password column are added together, in the same
		// order as in columnNames.
		if(oldVersion <= 73){
			try {
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[23] + " text");	// tennis_vip_type
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[24] + " text");	// tennis_type
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[25] + " text");	// tennis_vip_status
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[26] + " text");	// tennis_surplus
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[27] + " text");	// tennis_vip_level
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[28] + " text");	// tennis_vip_autoRenew
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[29] + " text");	// tennis_vip_deadline
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[30] + " text");	// tennis_vip_code
				
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[31] + " text");	// tennisPwd
			} catch (Exception e) {
				CoreLog.error(TAG,"alter table", TABLE_NAME, " error!");
			}
		}
		
		if (oldVersion <= 77) {
			try {
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[32] + " text");//gender
			} catch (Exception e) {
				CoreLog.error(TAG,"alter table", TABLE_NAME, " error!");
			}
		}
		
		if (oldVersion <= 79) {
			try {
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[33] + " text");	// fun_vip_type
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[34] + " text");	// fun_type
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[35] + " text");	// fun_vip_status
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[36] + " text");	// fun_surplus
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[37] + " text");	// fun_vip_level
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[38] + " text");	// fun_vip_autoRenew
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[39] + " text");	// fun_vip_deadline
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[40] + " text");	// fun_vip_code
				
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[41] + " text");	// funPwd
			} catch (Exception e) {
				CoreLog.error(TAG,"alter table for fun", TABLE_NAME, " error!");
			}
		}
		
		// The sport block mirrors the fun block above, in its own column range.
		if (oldVersion <= 83) {
			try {
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[42] + " text");	// sport_vip_type
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[43] + " text");	// sport_type
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[44] + " text");	// sport_vip_status
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[45] + " text");	// sport_surplus
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[46] + " text");	// sport_vip_level
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[47] + " text");	// sport_vip_autoRenew
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[48] + " text");	// sport_vip_deadline
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[49] + " text");	// sport_vip_code
				
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[50] + " text");	// sportPwd
			} catch (Exception e) {
				CoreLog.error(TAG,"alter table for sport", TABLE_NAME, " error!");
			}
		}
		
		// dbDataVersion is added last. Rows that already exist keep null here, so fromCursor reads
		// their account, phone and email as plain text.
		if (oldVersion <= 86) {
			try {
				baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " + columnNames[51] + " integer");// dbDataVersion
			} catch (Exception e) {
				CoreLog.error(TAG,"alter table for dbDataVersion", TABLE_NAME, " error!");
			}
		}
		
	}

	/**
	 * Runs on a fresh database; the full create statement already contains every column that the
	 * upgrade steps add.
	 */
	@Override
	public void createDatabase(SQLiteDatabase db, QiyiContentProvider.AppAdapter.BaseDBHelper baseDBHelper) {
		baseDBHelper.execSQL(db, CREATE_TABLE_SQL);
	}

	/**
	 * Returning false declares that this table has no downgrade path.
	 */
	@Override
	public boolean isDowngradeSupported() {
		return false;
	}
}
