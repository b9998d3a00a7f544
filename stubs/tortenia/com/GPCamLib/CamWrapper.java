/*
 * Stand-in for the GPCamLib camera SDK (tortenia.com.GPCamLib), which no registry serves: only the
 * members the app uses, with plain behaviour. It does not speak the device protocol: a connect
 * attempt never succeeds, so GPCamGetStatus reports the not-connected status (3), the Send
 * commands go nowhere and file queries return "no data".
 */
package tortenia.com.GPCamLib;

import android.os.Handler;

/**
 * Command connection to a GoPlus camera, used as a singleton.
 */
public class CamWrapper {
    /** Default camera address (a bare host, used with ports 8080/8081). */
    public static final String COMMAND_URL = "192.168.25.1";

    /** Status reported while no connection exists. */
    private static final int STATUS_NOT_CONNECTED = 3;

    /** Gets every message from the camera. */
    public interface GoPlusMsgListener {
        void statusCallBack(int i32CMDIndex, int i32Type, int i32Mode, int i32CMDID, int i32Length,
                byte[] pbyData);
    }

    private static CamWrapper instance;
    private static boolean from6zhentan;

    private GoPlusMsgListener msgListener;
    private Handler viewHandler;
    private int viewHandlerIndex;
    private String downloadPath;
    private String parameterFile;
    private String fileNameMapping;
    private boolean isNewFile;

    public static synchronized CamWrapper getComWrapperInstance() {
        if (instance == null) {
            instance = new CamWrapper();
        }
        return instance;
    }

    public static void setFrom6zhentan() {
        from6zhentan = true;
    }

    public synchronized void setGoPlusMsgListener(GoPlusMsgListener listener) {
        this.msgListener = listener;
    }

    public synchronized void removeDevMsgListener() {
        this.msgListener = null;
    }

    public synchronized void SetViewHandler(Handler handler, int index) {
        this.viewHandler = handler;
        this.viewHandlerIndex = index;
    }

    public void SetGPCamSetDownloadPath(String path) {
        this.downloadPath = path;
    }

    public void SetGPCamSendGetParameterFile(String fileName) {
        this.parameterFile = fileName;
    }

    public void GPCamSetFileNameMapping(String mapping) {
        this.fileNameMapping = mapping;
    }

    public void GPCamCheckFileMapping() {
    }

    public void setIsNewFile(boolean isNewFile) {
        this.isNewFile = isNewFile;
    }

    /** Makes no connection; GPCamGetStatus keeps reporting not connected. */
    public void GPCamConnectToDevice(String ip, int port) {
    }

    public void GPCamDisconnect() {
    }

    public int GPCamGetStatus() {
        return STATUS_NOT_CONNECTED;
    }

    public void GPCamSendGetStatus() {
    }

    public void GPCamSendSetMode(int mode) {
    }

    public void GPCamSendRecordCmd() {
    }

    public void GPCamSendAudioOnOff(boolean on) {
    }

    public void GPCamSendCapturePicture() {
    }

    public void GPCamSendStartPlayback(int index) {
    }

    public void GPCamSendPausePlayback() {
    }

    public void GPCamSendStopPlayback() {
    }

    public void GPCamSendRestartStreaming() {
    }

    public void GPCamSendGetFullFileList() {
    }

    public void GPCamSendDeleteFile(int index) {
    }

    public void GPCamSendGetFileThumbnail(int index) {
    }

    public void GPCamSendGetFileRawdata(int index) {
    }

    public void GPCamAbort(int index) {
    }

    public void GPCamClearCommandQueue() {
    }

    public void GPCamSendSetParameter(int settingId, int dataSize, byte[] data) {
    }

    public void GPCamSendGetParameter(int settingId) {
    }

    public void GPCamSendVendorCmd(byte[] data, int dataSize) {
    }

    /** No file list is held: null. */
    public String GPCamGetFileName(int index) {
        return null;
    }

    /** No file list is held: 0. */
    public int GPCamGetFileSize(int index) {
        return 0;
    }

    /** No file list is held: the buffer is left as it is. */
    public void GPCamGetFileTime(int index, byte[] time) {
    }
}
