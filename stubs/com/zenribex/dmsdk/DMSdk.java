// Stand-in of the disk SDK for this build: one disk at 127.0.0.1, backed by the folder named by the
// setting airdisk.disk.dir; its name, password, flags and firmware data live in a state file there.
package com.zenribex.dmsdk;

import android.content.Context;

import com.google.gson.Gson;
import com.tutk.IOTC.P2PInitTask;
import com.zenribex.dmsdk.api.IDMSdk;
import com.zenribex.dmsdk.model.CommonOutPut;
import com.zenribex.dmsdk.model.DMBindInfo;
import com.zenribex.dmsdk.model.DMCopy;
import com.zenribex.dmsdk.model.DMDelete;
import com.zenribex.dmsdk.model.DMDevice;
import com.zenribex.dmsdk.model.DMDir;
import com.zenribex.dmsdk.model.DMDownload;
import com.zenribex.dmsdk.model.DMEncryptFileIsExit;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMFilePage;
import com.zenribex.dmsdk.model.DMIsOpeningVault;
import com.zenribex.dmsdk.model.DMMultiDelete;
import com.zenribex.dmsdk.model.DMOTA;
import com.zenribex.dmsdk.model.DMP2pKey;
import com.zenribex.dmsdk.model.DMPCAuthInfo;
import com.zenribex.dmsdk.model.DMReboot;
import com.zenribex.dmsdk.model.DMSambaInfo;
import com.zenribex.dmsdk.model.DMSetSambaInfo;
import com.zenribex.dmsdk.model.DMStorage;
import com.zenribex.dmsdk.model.DMStorageInfo;
import com.zenribex.dmsdk.model.DMToken;
import com.zenribex.dmsdk.model.DMUpload;
import com.zenribex.dmsdk.model.DMVaultDecrypt;
import com.zenribex.dmsdk.model.DMVaultEncrypt;
import com.zenribex.dmsdk.model.DMVaultPath;
import com.zenribex.dmsdk.model.DMWiredInfo;
import com.zenribex.dmsdk.model.Request;
import com.zenribex.dmsdk.util.DMFileTypeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Disk paths look like "<folder name>/a/b.txt": the one storage is the folder itself, named as the
 * folder. Results codes: 0 ok, -1 failed, 10000 disk not reachable, 10223 session lost, 13016
 * wrong password.
 */
public class DMSdk {

    public interface DMDeviceListChangeListener {
        /** type 0 = the device appeared, 1 = it went away. */
        void onDeviceListChanged(int type, DMDevice device);
    }

    public interface DMSessionConnectListener {
        void test(int errorCode);

        int onDisConnect(CommonOutPut out);
    }

    private static final int OK = 0;
    private static final int FAIL = -1;
    private static final int NOT_CONNECTED = 10000;
    private static final int SESSION_LOST = 10223;
    private static final int BAD_PASSWORD = 13016;
    private static final int DISK_READY = 4;

    private static final String STATE_FILE = ".airdisk-state.properties";
    private static final String VAULT_DIR = ".airdisk-vault";
    private static final String FW_DIR = ".airdisk-fw";

    private static DMSdk instance;

    /** Token of the current session, null when logged out; the file server checks it. */
    public volatile String token;

    private final File root;
    private volatile boolean connected;
    private volatile String loginPassword;
    private DiskHttpServer http;

    private final Map<Long, DMDeviceListChangeListener> deviceListeners = new LinkedHashMap<>();
    private long nextCookie;
    private volatile Thread devicePoller;
    private volatile DMSessionConnectListener sessionListener;

    private volatile boolean fwCancel;
    private volatile Thread authPoller;
    private int authPlatform;
    private int authOs;

    public static synchronized DMSdk getInstance() {
        if (instance == null) instance = new DMSdk();
        return instance;
    }

    private DMSdk() {
        String def = new File(System.getProperty("java.io.tmpdir"), "airdisk-disk").getPath();
        root = new File(System.getProperty("airdisk.disk.dir", def));
        root.mkdirs();
    }

    // ---- state file ----

    private synchronized Properties state() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(root, STATE_FILE))) {
            p.load(in);
        } catch (IOException e) {
            // no state file yet: defaults apply
        }
        return p;
    }

    private synchronized int save(Properties p) {
        try (OutputStream out = new FileOutputStream(new File(root, STATE_FILE))) {
            p.store(out, "stand-in disk state");
            return OK;
        } catch (IOException e) {
            return FAIL;
        }
    }

    private synchronized int setState(String key, String value) {
        Properties p = state();
        p.setProperty(key, value);
        return save(p);
    }

    private String get(String key, String def) {
        return state().getProperty(key, def);
    }

    private boolean flag(String key, boolean def) {
        return Boolean.parseBoolean(get(key, String.valueOf(def)));
    }

    private String uuid() {
        String mac = get("mac", "00:11:22:33:44:55");
        return get("uuid", "AIRDISK" + mac.replace(":", "").toUpperCase(Locale.ROOT));
    }

    private boolean usable() {
        return root.isDirectory() && root.canWrite();
    }

    private DMDevice device() {
        return new DMDevice("127.0.0.1", get("mac", "00:11:22:33:44:55"), get("name", "AirDisk"),
                get("model", "AirDisk-HDD"));
    }

    // ---- paths ----

    /** The file behind a disk path, or null when the path is not on the disk. */
    File map(String path) {
        if (path == null) return null;
        String p = path.replace('\\', '/');
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        String name = root.getName();
        if (p.equals(name)) return root;
        if (!p.startsWith(name + "/")) return null;
        File f = new File(root, p.substring(name.length() + 1));
        try {
            String c = f.getCanonicalPath();
            String r = root.getCanonicalPath();
            return c.equals(r) || c.startsWith(r + File.separator) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The state file, vault and firmware folders are not shown in listings. */
    private boolean internal(File f) {
        String n = f.getName();
        return root.equals(f.getParentFile()) && (n.equals(STATE_FILE) || n.equals(VAULT_DIR) || n.equals(FW_DIR));
    }

    private static DMFile row(File f, String path) {
        DMFile d;
        if (f.isDirectory()) {
            d = new DMDir();
        } else {
            d = new DMFile();
            d.mType = DMFileTypeUtil.getFileCategoryTypeByName(f.getName());
            d.mSize = f.length();
        }
        d.mPath = path;
        d.mName = f.getName();
        d.mLastModify = f.lastModified();
        d.mHidden = f.getName().startsWith(".");
        d.mLocation = 1;
        return d;
    }

    // ---- listings ----

    /** sort: 0 name, 1 name descending, 2 oldest first, 3 newest first; folders first. */
    private static Comparator<DMFile> order(int sort) {
        Comparator<DMFile> c;
        switch (sort) {
            case 1:
                c = Comparator.comparing((DMFile f) -> f.mName.toLowerCase(Locale.ROOT)).reversed();
                break;
            case 2:
                c = Comparator.comparingLong((DMFile f) -> f.mLastModify);
                break;
            case 3:
                c = Comparator.comparingLong((DMFile f) -> f.mLastModify).reversed();
                break;
            default:
                c = Comparator.comparing((DMFile f) -> f.mName.toLowerCase(Locale.ROOT));
        }
        return Comparator.comparing((DMFile f) -> !f.isDir).thenComparing(c);
    }

    /** offset -1 (or count <= 0) gives every row. */
    private static DMFilePage page(List<DMFile> rows, int offset, int count, int sort) {
        rows.sort(order(sort));
        if (offset < 0 || count <= 0) return new DMFilePage(OK, rows, 1);
        int total = rows.size();
        List<DMFile> part = offset >= total ? new ArrayList<DMFile>()
                : new ArrayList<>(rows.subList(offset, Math.min(total, offset + count)));
        return new DMFilePage(OK, part, (total + count - 1) / count);
    }

    private DMFilePage list(String path, int offset, int count, int sort) {
        if (!usable()) return new DMFilePage(NOT_CONNECTED, null, 0);
        File dir = map(path);
        File[] kids = dir == null ? null : dir.listFiles();
        if (kids == null) return new DMFilePage(FAIL, null, 0);
        String base = path;
        while (base.length() > 1 && base.endsWith("/")) base = base.substring(0, base.length() - 1);
        List<DMFile> rows = new ArrayList<>();
        for (File k : kids) {
            if (!internal(k)) rows.add(row(k, base + "/" + k.getName()));
        }
        return page(rows, offset, count, sort);
    }

    public DMFilePage getFileListByPage(String path, int offset, int count, int sort) {
        return list(path, offset, count, sort);
    }

    public DMFilePage getEncryptFileListByPage(String path, int offset, int count, int sort) {
        if (!flag("vault", true)) return new DMFilePage(FAIL, null, 0);
        return list(path, offset, count, sort);
    }

    public DMFilePage getFileListByTypeAndPage(DMFileCategoryType type, int offset, int count, int sort) {
        if (!usable()) return new DMFilePage(NOT_CONNECTED, null, 0);
        List<DMFile> rows = new ArrayList<>();
        walk(root, root.getName(), type, rows);
        return page(rows, offset, count, sort);
    }

    private void walk(File dir, String path, DMFileCategoryType type, List<DMFile> out) {
        File[] kids = dir.listFiles();
        if (kids == null) return;
        for (File k : kids) {
            if (internal(k)) continue;
            String p = path + "/" + k.getName();
            if (k.isDirectory()) {
                walk(k, p, type, out);
            } else if (DMFileTypeUtil.getFileCategoryTypeByName(k.getName()) == type) {
                out.add(row(k, p));
            }
        }
    }

    public DMStorageInfo getStorageInfo() {
        List<DMStorage> list = new ArrayList<>();
        if (!usable()) return new DMStorageInfo(NOT_CONNECTED, DISK_READY, 1, list);
        DMStorage s = new DMStorage();
        s.mName = root.getName();
        s.mPath = root.getName();
        s.mLocation = 1;
        s.mLastModify = root.lastModified();
        s.total = root.getTotalSpace() / 1024;
        s.free = root.getUsableSpace() / 1024;
        s.rw = root.canWrite() ? 1 : 0;
        try {
            s.fsType = Files.getFileStore(root.toPath()).type();
        } catch (IOException e) {
            s.fsType = null;
        }
        list.add(s);
        return new DMStorageInfo(OK, Integer.parseInt(get("diskStatus", String.valueOf(DISK_READY))),
                flag("pcMounted", false) ? 0 : 1, list);
    }

    /** Initialises the disk's storage; here that marks it ready (state key diskStatus). */
    public int initDisk() {
        if (!usable()) return NOT_CONNECTED;
        return setState("diskStatus", String.valueOf(DISK_READY));
    }

    // ---- file operations ----

    public boolean isExisted(String path) {
        File f = map(path);
        return f != null && f.exists();
    }

    public int creatDir(String path) {
        File f = map(path);
        return f != null && (f.isDirectory() || f.mkdirs()) ? OK : FAIL;
    }

    public int rename(String oldPath, String newPath) {
        File a = map(oldPath);
        File b = map(newPath);
        if (a == null || b == null || !a.exists() || b.exists()) return FAIL;
        return a.renameTo(b) ? OK : FAIL;
    }

    public int delete(DMDelete request) {
        File f = map(request.path);
        if (f == null || !f.exists()) return FAIL;
        if (request.listener != null && request.listener.onProgressChange(0, 1, 0) == -1) return FAIL;
        return deleteTree(f) ? OK : FAIL;
    }

    /** Deletes the files of one category directly inside a folder. */
    public int deleteFileListInDirByType(DMFileCategoryType type, String path) {
        File dir = map(path);
        File[] kids = dir == null ? null : dir.listFiles();
        if (kids == null) return FAIL;
        int ret = OK;
        for (File k : kids) {
            if (k.isFile() && DMFileTypeUtil.getFileCategoryTypeByName(k.getName()) == type && !k.delete()) ret = FAIL;
        }
        return ret;
    }

    public int copy(DMCopy request) {
        return transfer(map(request.srcPath), map(request.dstPath), request.listener);
    }

    public int upload(DMUpload request) {
        return transfer(new File(request.localPath), map(request.remotePath), request.listener);
    }

    /** Saves the disk file into the local folder under its own name. */
    public int download(DMDownload request) {
        File src = map(request.remotePath);
        File dst = src == null ? null : new File(request.localFolder, src.getName());
        return transfer(src, dst, request.listener);
    }

    private int transfer(File src, File dst, Request.OnProgressChangeListener listener) {
        if (!usable()) return NOT_CONNECTED;
        if (src == null || dst == null || !src.exists()) return FAIL;
        return copyTree(src, dst, new Progress(sizeOf(src), listener)) ? OK : FAIL;
    }

    private static final class Progress {
        final long total;
        long done;
        final Request.OnProgressChangeListener listener;

        Progress(long total, Request.OnProgressChangeListener listener) {
            this.total = total;
            this.listener = listener;
        }

        /** false when the listener aborts. */
        boolean report() {
            return listener == null || listener.onProgressChange(0, total, done) != -1;
        }
    }

    private static boolean copyTree(File src, File dst, Progress p) {
        if (src.isDirectory()) {
            File[] kids = src.listFiles();
            if (kids == null || !(dst.isDirectory() || dst.mkdirs())) return false;
            for (File k : kids) {
                if (!copyTree(k, new File(dst, k.getName()), p)) return false;
            }
            return true;
        }
        File parent = dst.getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                p.done += n;
                if (!p.report()) return false;
            }
        } catch (IOException e) {
            return false;
        }
        return src.length() > 0 || p.report();
    }

    private static long sizeOf(File f) {
        if (!f.isDirectory()) return f.length();
        long size = 0;
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) size += sizeOf(k);
        }
        return size;
    }

    private static boolean deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) deleteTree(k);
        }
        return f.delete();
    }

    // ---- vault (a hidden folder in the disk folder) ----

    public DMVaultPath getVaultPath() {
        DMVaultPath r = new DMVaultPath();
        boolean on = usable() && flag("vault", true);
        r.errorCode = on ? OK : FAIL;
        if (on) {
            new File(root, VAULT_DIR).mkdirs();
            r.path = root.getName() + "/" + VAULT_DIR;
        }
        return r;
    }

    public DMIsOpeningVault isOpeningVault() {
        DMIsOpeningVault r = new DMIsOpeningVault();
        r.errorCode = usable() ? OK : NOT_CONNECTED;
        r.isOpen = flag("vault", true);
        return r;
    }

    /** The vault has no login of its own here, so there is nothing to log out of. */
    public void logoutVault() {
    }

    /** Puts a disk file or folder into the top of the vault. */
    public int encryptFile(DMVaultEncrypt request) {
        if (!flag("vault", true)) return FAIL;
        File src = map(request.srcPath);
        File dst = src == null ? null : new File(new File(root, VAULT_DIR), src.getName());
        return transfer(src, dst, request.listener);
    }

    public int decryptFile(DMVaultDecrypt request) {
        return transfer(map(request.vaultPath), map(request.dstPath), request.listener);
    }

    public DMEncryptFileIsExit encryptFileIsExits(String path) {
        DMEncryptFileIsExit r = new DMEncryptFileIsExit();
        r.errorCode = usable() ? OK : NOT_CONNECTED;
        r.isExit = isExisted(path);
        return r;
    }

    public int encryptFileDelete(String path) {
        File f = map(path);
        return f != null && f.exists() && deleteTree(f) ? OK : FAIL;
    }

    public int encryptFileDelete(DMMultiDelete request) {
        int n = request.files.size();
        for (int i = 0; i < n; i++) {
            if (encryptFileDelete(request.files.get(i).mPath) != OK) return FAIL;
            if (request.listener != null
                    && request.listener.onProgressChange(i, n, (i + 1) * 100L / n, i + 1, n) == -1) return FAIL;
        }
        return OK;
    }

    // ---- device discovery and session ----

    public int startPrivateService(Context context) {
        return OK;
    }

    public int stopPrivateService() {
        return OK;
    }

    public List<DMDevice> getDevices() {
        List<DMDevice> list = new ArrayList<>();
        if (usable()) list.add(device());
        return list;
    }

    public int connectDevice(String ip, String phoneModel, String uuid, int port) {
        if (!loopback(ip) || !usable()) return NOT_CONNECTED;
        startHttp();
        connected = true;
        return OK;
    }

    public int loginDevice(String password, String phoneModel, String uuid) {
        if (!connected || !usable()) return NOT_CONNECTED;
        String pw = get("password", "");
        if (!pw.equals(password == null ? "" : password)) return BAD_PASSWORD;
        loginPassword = pw;
        token = UUID.randomUUID().toString().replace("-", "");
        return OK;
    }

    public DMToken getToken(String password, String phoneModel, String uuid) {
        DMToken t = new DMToken();
        t.ret = token != null && get("password", "").equals(password == null ? "" : password);
        return t;
    }

    public void disConnectDevice() {
        connected = false;
        token = null;
        loginPassword = null;
    }

    private static boolean loopback(String ip) {
        try {
            return ip != null && InetAddress.getByName(ip).isLoopbackAddress();
        } catch (IOException e) {
            return false;
        }
    }

    private synchronized void startHttp() {
        if (http != null) return;
        try {
            http = new DiskHttpServer(this, P2PInitTask.TUTK_LISTEN_LOCAL_PORT);
        } catch (IOException e) {
            System.out.println("stand-in disk file server not started: " + e);
        }
    }

    /** The listener hears of the device appearing (type 0) and going away (type 1). */
    public synchronized long attachListener(DMDeviceListChangeListener listener) {
        long cookie = ++nextCookie;
        deviceListeners.put(cookie, listener);
        if (devicePoller == null) {
            Thread t = new Thread(this::pollDevice, "airdisk-device-poll");
            t.setDaemon(true);
            devicePoller = t;
            t.start();
        }
        return cookie;
    }

    public synchronized void removeListener(long cookie) {
        deviceListeners.remove(cookie);
        if (deviceListeners.isEmpty() && devicePoller != null) {
            devicePoller.interrupt();
            devicePoller = null;
        }
    }

    /** The listener hears of session drops; null removes it. */
    public void attachListtener(DMSessionConnectListener listener) {
        sessionListener = listener;
    }

    private void pollDevice() {
        boolean online = false;
        DMDevice last = device();
        while (devicePoller == Thread.currentThread()) {
            boolean now = usable();
            if (now != online) {
                online = now;
                if (now) last = device();
                List<DMDeviceListChangeListener> listeners;
                synchronized (this) {
                    listeners = new ArrayList<>(deviceListeners.values());
                }
                for (DMDeviceListChangeListener l : listeners) l.onDeviceListChanged(now ? 0 : 1, last);
                if (!now) P2PInitTask.getInstance().unInit();
            }
            checkSession();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A password change on the disk ends the session that logged in with the old one. */
    private void checkSession() {
        String pw = loginPassword;
        if (token == null || pw == null || pw.equals(get("password", ""))) return;
        token = null;
        loginPassword = null;
        DMSessionConnectListener l = sessionListener;
        if (l != null) {
            CommonOutPut out = new CommonOutPut();
            out.errorCode = SESSION_LOST;
            l.onDisConnect(out);
        }
    }

    // ---- settings ----

    public int getSupportFunction() {
        // default: classify, vault, restart (see DMSupportFunction)
        return usable() ? Integer.parseInt(get("supportFunction", "21")) : 0;
    }

    /** 1 = a password is set, 0 = none. */
    public int getPasswordState() {
        return get("password", "").isEmpty() ? 0 : 1;
    }

    /** Sets the access password ("" = none); the old one must match. */
    public int setPassword(String oldPassword, String newPassword) {
        if (!usable()) return NOT_CONNECTED;
        if (!get("password", "").equals(oldPassword == null ? "" : oldPassword)) return BAD_PASSWORD;
        return setState("password", newPassword == null ? "" : newPassword);
    }

    public int setVaultEnable(boolean enable) {
        return setState("vault", String.valueOf(enable));
    }

    public DMWiredInfo getWiredInfo() {
        DMWiredInfo w = new DMWiredInfo();
        w.errorCode = usable() ? OK : NOT_CONNECTED;
        w.ip = device().getIp();
        w.gateway = get("gateway", "127.0.0.1");
        w.mac = get("mac", "00:11:22:33:44:55");
        return w;
    }

    public DMBindInfo getBindInfo() {
        DMBindInfo b = new DMBindInfo();
        b.mStatus = Integer.parseInt(get("bind.status", "0"));
        b.mId = get("bind.id", "");
        b.mTotalSize = Long.parseLong(get("bind.totalSize", "0"));
        return b;
    }

    /** key is the disk uuid, which the P2P tunnel takes. */
    public DMP2pKey getRemoteKey() {
        DMP2pKey k = new DMP2pKey();
        k.errorCode = usable() ? OK : NOT_CONNECTED;
        k.isEnable = flag("remote", true);
        k.key = uuid();
        return k;
    }

    public boolean setRemoteEnable(boolean enable) {
        return setState("remote", String.valueOf(enable)) == OK;
    }

    public int setMountPcEnable(boolean enable) {
        return setState("mountPc", String.valueOf(enable));
    }

    public boolean getMountPcEnable() {
        return flag("mountPc", false);
    }

    public int setSambaInfo(DMSetSambaInfo info) {
        return setState("samba", String.valueOf(info.enable == 1));
    }

    public DMSambaInfo getSambaInfo() {
        DMSambaInfo s = new DMSambaInfo();
        s.errorCode = usable() ? OK : NOT_CONNECTED;
        s.status = flag("samba", false) ? 1 : 0;
        s.user = get("sambaUser", "admin");
        return s;
    }

    /** A reboot installs a downloaded firmware and ends the session. */
    public DMReboot rebootAirDisk() {
        DMReboot r = new DMReboot();
        if (!usable()) {
            r.errorCode = NOT_CONNECTED;
            return r;
        }
        Properties s = state();
        String v = s.getProperty("newFw.version");
        File img = v == null ? null : new File(new File(root, FW_DIR), v);
        if (img != null && img.isFile() && img.delete()) {
            s.setProperty("fwVersion", v);
            for (String k : s.stringPropertyNames()) {
                if (k.startsWith("newFw.")) s.remove(k);
            }
            save(s);
        }
        r.rebootTime = Integer.parseInt(get("rebootTime", "30"));
        disConnectDevice();
        return r;
    }

    // ---- firmware ----

    public String getFWVersion() {
        return get("fwVersion", "1.0.0");
    }

    /** The offered firmware image: newFw.file, a path relative to the disk folder or absolute. */
    private File fwImage(Properties s) {
        String f = s.getProperty("newFw.file");
        if (f == null) return null;
        File img = new File(f);
        if (!img.isAbsolute()) img = new File(root, f);
        return img.isFile() ? img : null;
    }

    /** The offer in the state file (newFw.*); flag 0 when there is none. */
    public DMOTA checkNewFw() {
        if (!usable()) return null;
        Properties s = state();
        DMOTA o = new DMOTA();
        String v = s.getProperty("newFw.version");
        if (v == null) {
            o.version = s.getProperty("fwVersion", "1.0.0");
            return o;
        }
        o.flag = Integer.parseInt(s.getProperty("newFw.flag", "2"));
        o.version = v;
        o.name = s.getProperty("newFw.name", s.getProperty("name", "AirDisk"));
        o.description = s.getProperty("newFw.description", "");
        o.description_en = s.getProperty("newFw.description_en", o.description);
        File img = fwImage(s);
        o.size = img == null ? 0 : img.length();
        return o;
    }

    /** Blocking: copies the offered image onto the disk; 0 when done. */
    public int downloadFw(IDMSdk.FwDownloadListener listener) {
        fwCancel = false;
        Properties s = state();
        String v = s.getProperty("newFw.version");
        File img = fwImage(s);
        if (!usable() || v == null || img == null) return FAIL;
        Progress p = new Progress(img.length(), (index, total, done) -> {
            if (listener != null && total > 0) listener.onProgressChange(total, done);
            return fwCancel ? -1 : 0;
        });
        return copyTree(img, new File(new File(root, FW_DIR), v), p) ? OK : FAIL;
    }

    public void cancelDownloadFw() {
        fwCancel = true;
    }

    // ---- PC/TV login by QR code, met at the cloud stand-in (setting airdisk.cloud.url) ----

    private static class CloudReply {
        int errorCode = -1;
        String session;
        String authUrl;
        int expectTime;
        String authCode;
    }

    private static CloudReply cloud(String path) throws IOException {
        String base = System.getProperty("airdisk.cloud.url", "http://127.0.0.1:18080/");
        if (!base.endsWith("/")) base += "/";
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            CloudReply reply = new Gson().fromJson(r, CloudReply.class);
            if (reply == null) throw new IOException("empty reply");
            return reply;
        } finally {
            c.disconnect();
        }
    }

    public int pcAuthLoginInit(String appId, String appKey) {
        return OK;
    }

    public int pcAuthLoginCreate(Context context, int platform, int os) {
        authPlatform = platform;
        authOs = os;
        return OK;
    }

    /** Creates a session; its first auth code goes to the listener from a polling thread. */
    public DMPCAuthInfo pcAuthLoginStart(IDMSdk.PCLoginAuthCodeListener listener) {
        DMPCAuthInfo info = new DMPCAuthInfo();
        CloudReply r;
        try {
            r = cloud("pcauth/create?platform=" + authPlatform + "&os=" + authOs);
        } catch (IOException e) {
            info.errorCode = FAIL;
            return info;
        }
        info.errorCode = r.errorCode;
        if (r.errorCode != OK) return info;
        info.authUrl = r.authUrl;
        info.expectTime = r.expectTime;
        String session = r.session;
        Thread t = new Thread(() -> pollAuth(session, listener), "airdisk-pcauth-poll");
        t.setDaemon(true);
        authPoller = t;
        t.start();
        return info;
    }

    private void pollAuth(String session, IDMSdk.PCLoginAuthCodeListener listener) {
        while (authPoller == Thread.currentThread()) {
            try {
                Thread.sleep(500);
                CloudReply r = cloud("pcauth/poll?session=" + URLEncoder.encode(String.valueOf(session), "UTF-8"));
                if (authPoller == Thread.currentThread() && r.errorCode == OK && r.authCode != null && !r.authCode.isEmpty()) {
                    authPoller = null;
                    listener.onAuthCode(r.authCode);
                    return;
                }
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                // tried again on the next round
            }
        }
    }

    public void pcAuthLoginStop() {
        Thread t = authPoller;
        authPoller = null;
        if (t != null) t.interrupt();
    }

    public void pcAuthLoginRelese() {
        pcAuthLoginStop();
    }
}
