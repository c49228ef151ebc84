/*
 * Keeps the app's signed-in accounts in a process-wide singleton that is persisted to one file in
 * the app's files directory. The first getInstance call with a non-null Context loads the file.
 * Its content is hex AES text that decrypts to Base64, which decodes to a JSON object mapping each
 * game account id to that account's JSON string. addAccount, removeAccount and clear each rewrite
 * the whole file through save. The current account is held only in memory.
 */
package com.branelin.sdk.auth.store;

import android.content.Context;

import com.base.log.JMData;
import com.base.util.Base64;
import com.base.util.JsonUtil;
import com.base.util.encrypt.AESencryptUtil;
import com.base.util.io.FileUtils;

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
import java.util.Set;

import org.json.JSONObject;

public class AccountStore {
    /**
     * Volatile so that the unsynchronized null check in getInstance sees a fully constructed
     * store.
     */
    static volatile AccountStore instance;

    private final String fileName = ".a.pt";

    protected String filePath = null;
    private String encryptionKey = null;

    /**
     * Keyed by game account id. Insertion order is kept and breaks ties when getAccountList sorts
     * by login time.
     */
    private LinkedHashMap<String, CommonAccount> accounts;
    private CommonAccount currentAccount;

    /**
     * Becomes true after the first initialize call that has a Context, even if loading threw, so a
     * failed load is not retried.
     */
    volatile Boolean initialized;

    private AccountStore() {
        accounts = new LinkedHashMap<>();
        currentAccount = null;
        initialized = false;
    }

    /**
     * Uses double-checked creation under the class lock. Every call also runs initialize, which
     * returns at once after the first successful setup. A call with a null Context returns a store
     * with no file path, and its save returns false until a later call supplies a Context.
     */
    public static AccountStore getInstance(Context context) {
        if (instance != null) {
            instance.initialize(context);
            return instance;
        } else {

            synchronized (AccountStore.class) {
                if(instance!=null) {
                    instance.initialize(context);
                    return instance;
                }

                instance = new AccountStore();
                instance.initialize(context);
                return instance;
            }
        }
    }

    private void initialize(Context context) {
        if(initialized) return;
        if(context==null) return;

        // The lock on the file-name string makes concurrent first calls load the file once. The
        // inner check repeats the test after waiting for the lock.
        synchronized (fileName) {
            if(!initialized) {
                try {
                    encryptionKey = getEncryptionKey(context);

                    filePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
                    load();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                initialized = true;
            }
        }
    }

    private String getEncryptionKey(Context context) {
        String key = "PLACEHOLDER_KEY_";
        return key;
    }

    /**
     * Returns true when the file is absent or was read, and false when decryption or parsing
     * threw. Entries already in memory stay, and loaded entries with the same key replace them.
     */
    private boolean load() {
        FileInputStream file = null;

        try {
            FileUtils.makeDirs(filePath);
            // A missing file leaves file null and skips loading, which is the state before
            // anything has been saved.
            file = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
        }

        if (file != null) {
            boolean merge = false;
            try {
                String mi = FileUtils.readFileAsString(file);
                AESencryptUtil aesUtils = new AESencryptUtil(encryptionKey);
                // Decodes in the reverse order of save: hex AES decryption, then Base64, then
                // JSON.
                mi = aesUtils.decryptForHexString(mi);
                mi = Base64.decode(mi, "UTF-8");
                JSONObject json = new JSONObject(mi);
                if (accounts.size() > 0) {
                    merge = true;
                }
                Iterator<String> iterator = json.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    // Each value is the account's own JSON string as produced by toJsonString, not
                    // a nested object.
                    String accountJson = JsonUtil.getString(json, key, null);
                    try {
                        accounts.put(key, CommonAccount.fromJson(accountJson));
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // accounts already held in memory are written back together with the loaded ones
            if (merge) {
                save();
            }
        }
        return true;
    }

    public CommonAccount getCurrentAccount() {
        return currentAccount;
    }

    /**
     * Last entry in getAccountList order, or null when there are no accounts.
     */
    public CommonAccount getLatestAccount(){

        List<CommonAccount> lst = getAccountList();
        if(lst.size()>0) return lst.get(lst.size()-1);
        else return null;
    }

    /**
     * Returns a new list sorted in ascending order of lastLoginTime, so the most recent login
     * comes last. Collections.sort is stable, so equal times keep map insertion order. For times
     * 5, 3, 5 in insertion order, the result is 3, then the first 5, then the second 5.
     */
    public List<CommonAccount> getAccountList() {
        List<CommonAccount > lst = new ArrayList<>();
        lst.addAll(accounts.values());

        Collections.sort(lst, new Comparator<CommonAccount>() {
            @Override
            public int compare(CommonAccount o1, CommonAccount o2) {
                if(o1.getLastLoginTime() > o2.getLastLoginTime())
                    return 1;
                else if(o1.getLastLoginTime() < o2.getLastLoginTime())
                    return -1;
                else
                    return 0;
            }
        });

        return lst;
    }

    /**
     * Rewrites the whole file from the in-memory map, encoding JSON, then Base64, then hex AES.
     * Returns false when there is no path yet, the file cannot be opened, or encoding throws.
     */
    protected boolean save() {
        if (filePath == null) {
            return false;
        }
        FileUtils.makeDirs(filePath);

        FileOutputStream file = null;
        try {
            file = new FileOutputStream(filePath);
        } catch (Exception e) {
        }

        if (file != null) {
            try {
                JSONObject json = new JSONObject();
                Set<String> keys = accounts.keySet();


                for(String key: keys) {
                    CommonAccount abi = accounts.get(key);
                    String accountJson = abi.toJsonString();
                    json.put(key, accountJson);
                }

                String mi = json.toString();

                mi = Base64.encode(mi, "UTF-8");
                AESencryptUtil aesUtils = new AESencryptUtil(encryptionKey);
                mi = aesUtils.encryptForHexString(mi);
                FileUtils.writeStringToFile(file, mi);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }else{
            return false;
        }
        return true;
    }

    /**
     * Runs clear before the put, so afterwards the map and the file hold only this account.
     */
    public boolean addAccount(CommonAccount account) {
        clear();
        try {
            accounts.put(account.getGameAccountId(), account);
            return save();
        }catch (Throwable e){
            return false;
        }
    }

    /**
     * Updates the in-memory current account and, when it is non-null, the global account_id
     * parameter. Passing null clears the current account but leaves that parameter unchanged. With
     * append set, the account is also persisted through addAccount, which replaces every stored
     * account.
     */
    public void setCurrentAccount(CommonAccount account, boolean append) {
        this.currentAccount = account;

        if(this.currentAccount!=null) {
            JMData.setGlobalParam("account_id", this.currentAccount.getGameAccountId());
        }

        if(append){
            addAccount(account);
        }
    }

    /**
     * Removes by game account id and rewrites the file. A null account lands in the catch and
     * returns false.
     */
    public boolean removeAccount(CommonAccount account) {
        try {
            accounts.remove(account.getGameAccountId());
            return save();
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Empties the map, writes the empty map, then deletes the file if it exists. Returns true
     * whether or not the write or the delete worked.
     */
    public boolean clear() {

        accounts.clear();
        save();

        if(filePath!=null) {
            File file = new File(filePath);
            try {
                if (file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public int getAccountCount() {
        return accounts.size();
    }
}
