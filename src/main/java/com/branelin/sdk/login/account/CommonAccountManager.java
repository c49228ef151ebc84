/*
 * Keeps an in-memory history of logged-in accounts, keyed by game account id, and mirrors it to an
 * encrypted file in the app's private files directory. getInstance creates one shared manager. On
 * the first call with a non-null Context, that call sets the key and the file path and loads the
 * file; later calls skip this. Each change to the map is written back through saveToFile, which
 * builds a JSON object of per-account strings, Base64-encodes it and AES-encrypts it as hex.
 * loadFromFile reverses those steps. The current account is kept only in memory.
 */
package com.branelin.sdk.login.account;

import android.content.Context;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.encrypt.AESencryptUtil;
import com.valderia.core.utils.encrypt.Base64;
import com.valderia.core.utils.io.FileUtils;
import com.valderia.core.utils.text.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class CommonAccountManager {

	protected String PATH = null;
	private String myPrivateKey = null;

	private final String AcccountFileName = ".a.pt";

	private LinkedHashMap<String, CommonAccount> accountHistroyMap = new LinkedHashMap<String, CommonAccount>();
	private CommonAccount currentAccount = null;
	
	static CommonAccountManager instance;
	private CommonAccountManager() {
	
	}

	/**
	 * Set after the first attempt even if loading threw, so a failed load is not retried. A null
	 * Context leaves it false, so a later call that passes a Context can still load.
	 */
	Boolean hadInitHistroy = false;
	private void initHistroyAccount(Context context) {
		if(hadInitHistroy) {
			return;
		}
		
		if(context == null) {
			return;
		}
		
		// The second check inside the lock stops two threads that both passed the first check from
		// loading the file twice.
		synchronized (AcccountFileName) {
			if(hadInitHistroy) {
				return;
			}

			try {
				// The key must be set before loadFromFile, because the AES helper is built from
				// it.
				this.myPrivateKey = getKey(context);

				PATH = context.getFilesDir().getAbsolutePath() + File.separator
						+ AcccountFileName;
				loadFromFile();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			hadInitHistroy = true;
		}
		
	}
	
	public static CommonAccountManager getInstance(Context context) {
		
		if(instance != null) {
			instance.initHistroyAccount(context);
			return instance;
		}

		// Lazily creates the singleton. Every return path runs initHistroyAccount, so a Context
		// passed on a later call still triggers the first load.
		synchronized (CommonAccountManager.class) {
			if(instance != null) {
				instance.initHistroyAccount(context);
				return instance;
			}
			
			instance = new CommonAccountManager();
			instance.initHistroyAccount(context);
			
			return instance;
		}
		
	}


	// 从文件中进行账号的初始化
	// 读取或解析失败时返回 false
	private boolean loadFromFile() {


		// If the file does not exist, the stream stays null and the method returns true with the
		// map unchanged.
		FileInputStream in = null;
		try {
			// 先确保目录存在
			FileUtils.makeDirs(PATH);
			in = new FileInputStream(PATH);
		} catch (FileNotFoundException e1) {
		}

		if (in != null) {
			boolean needToPersist;
			try {
				AESencryptUtil myKeyUtil = new AESencryptUtil(myPrivateKey); // 自定义密钥

				String deryptString = myKeyUtil.decryptForHexString(FileUtils
						.readFileAsString(in)); // 解密

				String jsonStr = Base64.decode(deryptString, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);

				// True only if the map already held entries before this load. In that case the
				// merged map is written back once the file's entries are added, and a file entry
				// with the same key overwrites the one in memory.
				needToPersist = accountHistroyMap.size() > 0;
				
				Iterator<String> keyIterator = jsonObject.keys();

				while (keyIterator.hasNext()) {
					String tmpS = keyIterator.next();
					String storeInfo = JsonUtil
							.getString(jsonObject, tmpS, null);
					CommonAccount account = null;
					// An entry that fails to parse is skipped, and the remaining entries still
					// load.
					try {
						account = CommonAccount.parseStoreInfo(storeInfo);
						accountHistroyMap.put(tmpS, account);

					} catch (Throwable e1) {
						e1.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A decryption, decoding or JSON failure returns false, and the finally block
				// still closes the stream.
				return false;
			} finally
			{
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(needToPersist) {
				saveToFile();
			}
			return true;
		}

		return true;
	}

	protected boolean saveToFile() {

		// PATH stays null until initHistroyAccount has run with a Context, so nothing is written
		// before then.
		if (PATH == null) {
			return false;
		}

		// 先确保目录存在
		FileUtils.makeDirs(PATH);
		FileOutputStream out = null;
		try {
			// Opening the stream truncates the file. If opening fails, the method returns false.
			out = new FileOutputStream(PATH);
		} catch (Exception e1) {
		}
		if (out != null) {

			try {

				// 缓存所有账号的信息到jsonObject中
				JSONObject jsonObject = new JSONObject();

				// Each value is the account's own JSON string, so the file holds a JSON object
				// whose values are strings.
				for (String accountId : accountHistroyMap.keySet()) {
					jsonObject.put(accountId, accountHistroyMap
							.get(accountId).toJsonString());
				}

				// The order is encode, then encrypt. loadFromFile undoes it as decrypt, then
				// decode.
				String jsonStr = Base64
						.encode(jsonObject.toString(), "UTF-8");

				AESencryptUtil myKeyUtil = new AESencryptUtil(myPrivateKey); // 自定义密钥

				
				String encryptString = myKeyUtil.encryptForHexString(jsonStr);
				
				FileUtils.writeStringToFile(out,
						encryptString);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}  
			finally {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		return false;

	}

	/**
	 * With added true and a null account, saveAccount throws inside its try block and returns
	 * false, but the history has already been cleared by then.
	 */
	public void setCurrentAccount(CommonAccount commonAccount, boolean added) {
		this.currentAccount = commonAccount;
		
		if (commonAccount != null) {
			// 统计需要
			JMData.setGlobalParam("account_id",
					commonAccount.getGameAccountId());
		}
		
		if(added) {
			saveAccount(commonAccount);
		}
	}

	public CommonAccount getCurrentAccount() {
		return currentAccount;
	}

	public boolean saveAccount(CommonAccount commonAccount) {

		// Clears the whole history first, so after this call the map and the file hold only this
		// one account.
		cleanHistroyAccount();
		
		try {
			accountHistroyMap.put(commonAccount.getGameAccountId(), commonAccount);
			return saveToFile();
		} catch (Throwable e) {
			return false;
		}
	}
	
	public boolean deleteAccount(CommonAccount commonAccount) {
		
		try {
			// A null account throws inside the try block, and the method returns false.
			accountHistroyMap.remove(commonAccount.getGameAccountId());
			
			return saveToFile();
		} catch (Exception e) {
			return false;
		}
		
	}
	
	/**
	 * Returns the account with the latest login time, or null when the history is empty.
	 */
	public CommonAccount getLastAccount() {
		List<CommonAccount> accountList = getOrderedLoginHistroy();
		if (accountList.size() > 0)
			return accountList.get(0);
		else
			return null;
	}

	public int getHistroyAccountLen() {
		return accountHistroyMap.size();
	}

	public boolean cleanHistroyAccount() {

		accountHistroyMap.clear();
		
		// Writes the now-empty map and then deletes the file, so a later load finds no file and
		// starts empty.
		saveToFile();

		if (this.PATH != null) {
			File file = new File(PATH);
			try {
				if (file.exists() && file.isFile()) {
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		

		return true;
	}

	public List<CommonAccount> getOrderedLoginHistroy() {
		List<CommonAccount> tmpList = new ArrayList<CommonAccount>();
		tmpList.addAll(accountHistroyMap.values());
		// Sorts by last login time, newest first. For example, times 5, 9, 7 come out as 9, 7, 5.
		// Collections.sort is stable, so equal times keep the map's insertion order.
		Collections.sort(tmpList, new Comparator<CommonAccount>() {
			public int compare(CommonAccount arg0, CommonAccount arg1) {
				return arg0.getLastLoginTime() > arg1.getLastLoginTime() ? -1 : (arg0.getLastLoginTime() < arg1.getLastLoginTime() ? 1 : 0);
			}
		});

		return tmpList;
	}
	
	private String getKey(Context context) {

		// Returns the same fixed string for every context. It keys both encryption and decryption,
		// so changing it leaves existing files unreadable.
		return "PLACEHOLDER_KEY_";

	}
}
