/*
 * Fetches the album file lists of a camera device over its command channel and reports them
 * through MStarDeviceMsgHelper.remoteFileListChanged, one list per file type (0 video, 1 photo, 2
 * event, 3 park) drawn from up to four camera folders (main, rear, mid, outside).
 * handleDeviceRemoteFileList must run first: it resets every page offset and end flag, decides
 * from the camera count which extra folders to query, and does the initial load.
 * handleDeviceRemoteFileMoreList then reads one further page of a given type, starting from the
 * offsets the earlier calls left behind. Both choose between two strategies: walking each folder
 * separately until it runs out, or sending requests to all folders together in rounds and building
 * one list from each round. The public methods are synchronized on the helper, which owns the
 * offset and flag fields they share.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.helper;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.custom.impl.soc.FileListParamRange;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.transport.model.RspMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds paging state per helper instance. The two public methods are synchronized on the instance,
 * and the private fetchers are only called from inside them, so the fields below are read and
 * written only while the instance lock is held.
 */
public class MstarAlbumFileListHelper {
    private static final String TAG = "MstarAlbumFileListHelper";

    /**
     * One request-parameter object is reused for every query. Each command receives the result of
     * updateStart called with that folder's current offset. pageSize is copied from the shared
     * static page size in the fetch-all path and in the one-page path.
     */
    private FileListParamRange fileListParamRange = new FileListParamRange() ;

    /**
     * Start offset of the next video page for the main, rear, mid and outside folders. Each offset
     * advances by the full page size after a non-empty page, not by the number of files received.
     * With a page size of 600, after pages starting at 0 and 600 the next request starts at 1200.
     */
    private int lastVideoIndex = 0, lastVideoRearIndex = 0 , lastVideoMidIndex = 0, lastVideoOutSideIndex = 0 ;
    /**
     * Set once a video folder is known to have no more pages, either because a page came back
     * empty or because the reported amount was below the page size.
     * handleFileMoreListByOneFolderDone skips any folder whose flag is set and moves on to the
     * next one.
     */
    private boolean lastVideoIndexEnd = false , lastVideoRearIndexEnd = false , lastVideoMidIndexEnd = false , lastVideoOutSideIndexEnd = false ;
    /**
     * Photo counterparts of the video offsets and flags, used with the photo commands and fileType
     * 1.
     */
    private int lastPhotoIndex = 0, lastPhotoRearIndex = 0 , lastPhotoMidIndex = 0, lastPhotoOutSideIndex = 0 ;
    private boolean lastPhotoIndexEnd = false , lastPhotoRearIndexEnd = false , lastPhotoMidIndexEnd = false , lastPhotoOutSideIndexEnd = false ;
    /**
     * The offsets and flags named Warn belong to the event commands and fileType 2.
     */
    private int lastWarnIndex = 0 , lastWarnRearIndex = 0 , lastWarnMidIndex = 0, lastWarnOutSideIndex = 0 ;
    private boolean lastWarnIndexEnd = false , lastWarnRearIndexEnd = false , lastWarnMidIndexEnd = false , lastWarnOutSideIndexEnd = false ;
    /**
     * Park offsets and flags, used with the park commands and fileType 3.
     */
    private int lastParkIndex = 0 , lastParkRearIndex = 0 , lastParkMidIndex = 0 , lastParkOutSideIndex = 0;
    private boolean lastParkIndexEnd = false , lastParkRearIndexEnd = false , lastParkMidIndexEnd = false , lastParkOutSideIndexEnd = false ;
    /**
     * Which extra folders are queried besides the main one. They are recomputed from the camera
     * count on every full reload; the more-list calls leave them unchanged.
     */
    private boolean isCheckRear = false , isCheckMid = false , isCheckOutSide = false;
    /**
     * Number of rounds the one-page strategy runs for videos when it is not fetching everything.
     * The loop also stops earlier if a round comes back empty.
     */
    private static int QUERY_MINI_PAGE = 2 ;

    /**
     * Picks the strategy. It returns true for two specific app modes, or when the device brand
     * matches one brand string ignoring case; true means all folders are queried together in
     * rounds, false means each folder is walked separately. equalsIgnoreCase is called on the
     * literal, so a null brand gives false rather than throwing, but a null device does throw.
     */
    private boolean isUseMultiFolderOnePageDone(Device device) {
        boolean isDone = (DalterexSDK.appMode == AppMode.mufuvideo
        || DalterexSDK.appMode == AppMode.gomotoplus
        || ("PAPAGO".equalsIgnoreCase(device.brand)));
        return isDone;
    }

    /**
     * Full reload. It clears three of the remote resource service's lists, resets every offset and
     * end flag, and decides the page size and extra folders for this device. It then delegates to
     * one of the two list fetchers and returns that fetcher's RspMsg. This reset is what makes
     * later more-list calls start again from the first page.
     */
    public synchronized RspMsg handleDeviceRemoteFileList(Device device) {
        RemoteResService remoteResService = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // Only the event, warn and park lists are cleared here; the video and photo lists are not
        // touched by this method.
        remoteResService.eventFileList.clear();
        remoteResService.warnFileList.clear();
        remoteResService.parkFileList.clear();
        // Every offset must return to 0 and every end flag to false. Otherwise a more-list call
        // after a reload would continue from the previous listing's position, or skip folders that
        // the previous listing had marked as finished.
        lastVideoIndex = 0 ;
        lastVideoIndexEnd = false ;
        lastVideoRearIndex = 0 ;
        lastVideoRearIndexEnd = false ;
        lastVideoMidIndex = 0 ;
        lastVideoMidIndexEnd = false ;
        lastVideoOutSideIndex = 0 ;
        lastVideoOutSideIndexEnd = false ;
        lastPhotoIndex = 0 ;
        lastPhotoIndexEnd = false ;
        lastPhotoRearIndex = 0 ;
        lastPhotoRearIndexEnd = false ;
        lastPhotoMidIndex = 0 ;
        lastPhotoMidIndexEnd = false ;
        lastPhotoOutSideIndex = 0 ;
        lastPhotoOutSideIndexEnd = false ;
        lastWarnIndex = 0 ;
        lastWarnIndexEnd = false ;
        lastWarnRearIndex = 0 ;
        lastWarnRearIndexEnd = false ;
        lastWarnMidIndex = 0 ;
        lastWarnMidIndexEnd = false ;
        lastWarnOutSideIndex = 0 ;
        lastWarnOutSideIndexEnd = false ;
        lastParkIndex = 0 ;
        lastParkIndexEnd = false ;
        lastParkRearIndex = 0 ;
        lastParkRearIndexEnd = false ;
        lastParkMidIndex = 0 ;
        lastParkMidIndexEnd = false ;
        lastParkOutSideIndex = 0 ;
        lastParkOutSideIndexEnd = false ;
        // Mid and outside are only ever set to true below, so this reset is what turns them off
        // when a device with fewer cameras is listed after one with more.
        isCheckRear = false ;
        isCheckMid = false ;
        isCheckOutSide = false ;
        // A device that does not support paged listing is read completely during this one reload.
        boolean isFetchAll = !SocUtils.isSupportPageCameraFile(device);
        // QUERY_FILE_PAGE_SIZE is static, so switching it to 600 affects every user of
        // FileListParamRange and persists after this call. For paged devices the value is left as
        // it currently stands.
        FileListParamRange.QUERY_FILE_PAGE_SIZE = isFetchAll ? 600 : FileListParamRange.QUERY_FILE_PAGE_SIZE ;
        // Rear is queried when the device reports a double camera or its params report at least
        // two cameras. The ternary simply yields that condition.
        isCheckRear = device.isDoubleCam() || device.params.getCamCount(device) >= 2 ? true  : false;
        // This reads device.getCamCount, not the params count used above. A count of 3 adds the
        // mid folder, 4 or more adds both mid and outside, and 1 or 2 leave both off. A 4-camera
        // device therefore ends with rear, mid and outside all set.
        if (device.getCamCount() == 3) {
            isCheckMid = true ;
        } else if (device.getCamCount() >= 4) {
            isCheckMid = true ;
            isCheckOutSide = true ;
        }
        VLog.v(TAG, "isCheckRear:" + isCheckRear + ",isCheckMid:" + isCheckMid
        + ",isCheckOutSide:" + isCheckOutSide + ",isFetchAll:" + isFetchAll);
        // The more-list method repeats the same test, so a more-list call uses the same strategy
        // as this reload as long as the app mode and brand give the same answer.
        if (isUseMultiFolderOnePageDone(device)) {
            return handleFileListByOnePageDone(device, isFetchAll);
        } else {
            return handleFileListByOneFolderDone(device, isFetchAll);
        }
    }

    /**
     * Loads one further page of the given type (0 video, 1 photo, 2 event, 3 park) and advances
     * the stored offsets. The one-folder fetcher calls back into this method to move on to the
     * next folder. That nested call works because Java's intrinsic lock is reentrant for the
     * thread that already holds it.
     */
    public synchronized List<RemoteFile> handleDeviceRemoteFileMoreList(Device device, int fileType) {
        if (isUseMultiFolderOnePageDone(device)) {
            return handleFileMoreListByOnePageDone(device, fileType);
        } else {
            return handleFileMoreListByOneFolderDone(device, fileType);
        }
    }

    /**
     * Folder-by-folder fetcher. For paged devices it loads at most two video pages from the main
     * folder and leaves everything else to more-list calls. When fetching everything, it walks
     * each enabled folder of each type to its end and reports one list per type, in the order
     * video, photo, event, park. It always returns a new, empty RspMsg; results leave only through
     * remoteFileListChanged.
     */
    private RspMsg handleFileListByOneFolderDone(Device device, boolean isFetchAll) {
        // parkList is first handed to the video report call, and is reported as the park list at
        // the end of either branch.
        List<RemoteFile> parkList = new ArrayList<>();
        // Paged devices read only the main video folder here, two pages at most, pausing 200 ms
        // after each non-empty page. This branch does not set fileListParamRange.pageSize, so its
        // requests use whatever value that field already holds.
        if (!isFetchAll) {
            List<RemoteFile> list = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_FileList,
                        fileListParamRange.updateStart(lastVideoIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{rspMsg}, 0);
                // A non-empty page is kept, and the offset moves on by one full page size.
                if (arrayList.size() > 0) {
                    list.addAll(arrayList);
                    lastVideoIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(200);
                }
                // A page counts as the last one when it is empty or when the amount getAmount
                // reads from the reply is below the page size. With a page size of 600, a reply
                // with an amount of 100 sets the flag and breaks at once. A folder whose first
                // reply has an amount of exactly 600 goes on to a second request, and the flag is
                // set only if that request returns empty or short.
                if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                    lastVideoIndexEnd = true;
                    break;
                }
            }
            // Reports the collected main-folder video pages as fileType 0, with parkList passed
            // alongside them.
            MStarDeviceMsgHelper.remoteFileListChanged(parkList, list, 0, device);
            // No park query is sent in this branch, so whatever parkList holds when it is reported
            // as type 3 comes only from the report call above.
            MStarDeviceMsgHelper.remoteFileListChanged(null, parkList, 3, device);
            return new RspMsg();
        }
        // In the fetch-all path the request page size is pinned to the shared page size, which
        // handleDeviceRemoteFileList has just set to 600 for this case.
        fileListParamRange.pageSize = FileListParamRange.QUERY_FILE_PAGE_SIZE;
        List<RemoteFile> list = new ArrayList<>();
        List<RemoteFile> arrayList;
        // Reads the main video folder page by page until its end flag is set, pausing 100 ms after
        // each non-empty page. For example, with a page size of 600 the requests start at 0, 600
        // and 1200; a third reply reporting an amount of 100 ends the loop.
        do {
            RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_FileList,
                    fileListParamRange.updateStart(lastVideoIndex));
            arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                    new RspMsg[]{rspMsg}, 0);
            if (arrayList.size() > 0) {
                list.addAll(arrayList);
                lastVideoIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                VThreadUtil.sleep(100);
            }
            // Unlike the paged branch there is no break here. The do-while condition ends the loop
            // once the flag is set, and by then the current page has already been kept.
            if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                lastVideoIndexEnd = true;
            }
        } while (!lastVideoIndexEnd);
        // The rear reply is placed in slot 1 of the array passed to handleRemoteResListQuery, with
        // null in front of it. The one-page path uses the same slot for rear replies.
        if (isCheckRear) {
            do {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_Rear_FileList,
                        fileListParamRange.updateStart(lastVideoRearIndex));
                arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, rspMsg}, 0);
                if (arrayList.size() > 0) {
                    list.addAll(arrayList);
                    lastVideoRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(100);
                }
                if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                    lastVideoRearIndexEnd = true;
                }
            } while (!lastVideoRearIndexEnd);
        }
        // The mid folder uses slot 2 and the outside folder below uses slot 3. Each runs only when
        // the camera count enabled it in handleDeviceRemoteFileList.
        if (isCheckMid) {
            do {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_Mid_FileList,
                        fileListParamRange.updateStart(lastVideoMidIndex));
                arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, rspMsg}, 0);
                if (arrayList.size() > 0) {
                    list.addAll(arrayList);
                    lastVideoMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(100);
                }
                if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                    lastVideoMidIndexEnd = true;
                }
            } while (!lastVideoMidIndexEnd);
        }
        if (isCheckOutSide) {
            do {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_Outside_FileList,
                        fileListParamRange.updateStart(lastVideoOutSideIndex));
                arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, null, rspMsg}, 0);
                if (arrayList.size() > 0) {
                    list.addAll(arrayList);
                    lastVideoOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(100);
                }
                if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                    lastVideoOutSideIndexEnd = true;
                }
            } while (!lastVideoOutSideIndexEnd);
        }
        // Once every enabled folder has ended, all of their videos are reported together as one
        // fileType 0 list.
        MStarDeviceMsgHelper.remoteFileListChanged(parkList, list, 0, device);
        // the end checks below test the last video page, not the current page
        List<RemoteFile> photoList = new ArrayList<>();
        List<RemoteFile> pageList;
        // Each photo folder is read until a page comes back empty, because the loop tests the size
        // of pageList rather than an end flag. For example, 1300 photos with a page size of 600
        // are requested at 0, 600, 1200 and 1800, and the last request returns nothing.
        do {
            RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_FileList,
                    fileListParamRange.updateStart(lastPhotoIndex));
            // The third argument is the file type, here 1 for photos. It is the same number passed
            // to remoteFileListChanged when the photos are reported.
            pageList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                    new RspMsg[]{rspMsg}, 1);
            if (pageList.size() > 0) {
                photoList.addAll(pageList);
                lastPhotoIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                VThreadUtil.sleep(100);
            }
            if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                lastPhotoIndexEnd = true;
            }
        } while (pageList.size() > 0);
        // The rear, mid and outside photo folders follow the same empty-page rule, and all of them
        // append to the same photoList.
        if (isCheckRear) {
            do {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_Rear_FileList,
                        fileListParamRange.updateStart(lastPhotoRearIndex));
                pageList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, rspMsg}, 1);
                if (pageList.size() > 0) {
                    photoList.addAll(pageList);
                    lastPhotoRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(100);
                }
                if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                    lastPhotoRearIndexEnd = true;
                }
            } while (pageList.size() > 0);
        }
        if (isCheckMid) {
            do {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_Mid_FileList,
                        fileListParamRange.updateStart(lastPhotoMidIndex));
                pageList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, rspMsg}, 1);
                if (pageList.size() > 0) {
                    photoList.addAll(pageList);
                    lastPhotoMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(100);
                }
                if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                    lastPhotoMidIndexEnd = true;
                }
            } while (pageList.size() > 0);
        }
        if (isCheckOutSide) {
            do {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_Outside_FileList,
                        fileListParamRange.updateStart(lastPhotoOutSideIndex));
                pageList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, null, rspMsg}, 1);
                if (pageList.size() > 0) {
                    photoList.addAll(pageList);
                    lastPhotoOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(100);
                }
                if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                    lastPhotoOutSideIndexEnd = true;
                }
            } while (pageList.size() > 0);
        }
        // Photos from all enabled folders are reported as one fileType 1 list before any event
        // query is sent.
        MStarDeviceMsgHelper.remoteFileListChanged(null, photoList, 1, device);
        // Events use the Warn offsets and flags with fileType 2, and each folder is read in the
        // same way, until a page comes back empty.
        List<RemoteFile> eventList = new ArrayList<>();
        do {
            RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_FileList,
                    fileListParamRange.updateStart(lastWarnIndex));
            pageList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                    new RspMsg[]{rspMsg}, 2);
            if (pageList.size() > 0) {
                eventList.addAll(pageList);
                lastWarnIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                VThreadUtil.sleep(100);
            }
            if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                lastWarnIndexEnd = true;
            }
        } while (pageList.size() > 0);
        if (isCheckRear) {
            do {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_Rear_FileList,
                        fileListParamRange.updateStart(lastWarnRearIndex));
                pageList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, rspMsg}, 2);
                if (pageList.size() > 0) {
                    eventList.addAll(pageList);
                    lastWarnRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(100);
                }
                if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                    lastWarnRearIndexEnd = true;
                }
            } while (pageList.size() > 0);
        }
        if (isCheckMid) {
            do {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_Mid_FileList,
                        fileListParamRange.updateStart(lastWarnMidIndex));
                pageList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, rspMsg}, 2);
                if (pageList.size() > 0) {
                    eventList.addAll(pageList);
                    lastWarnMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(100);
                }
                if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                    lastWarnMidIndexEnd = true;
                }
            } while (pageList.size() > 0);
        }
        if (isCheckOutSide) {
            do {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_Outside_FileList,
                        fileListParamRange.updateStart(lastWarnOutSideIndex));
                pageList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, null, rspMsg}, 2);
                if (pageList.size() > 0) {
                    eventList.addAll(pageList);
                    lastWarnOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(100);
                }
                if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                    lastWarnOutSideIndexEnd = true;
                }
            } while (pageList.size() > 0);
        }
        // Events from all folders are reported together as fileType 2.
        MStarDeviceMsgHelper.remoteFileListChanged(null, eventList, 2, device);
        // Park pages are appended to the parkList that was handed to the video report call
        // earlier. Anything that list already held is therefore reported together with these
        // pages.
        do {
            RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_FileList,
                    fileListParamRange.updateStart(lastParkIndex));
            pageList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                    new RspMsg[]{rspMsg}, 3);
            if (pageList.size() > 0) {
                parkList.addAll(pageList);
                lastParkIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                VThreadUtil.sleep(100);
            }
            if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                lastParkIndexEnd = true;
            }
        } while (pageList.size() > 0);
        if (isCheckRear) {
            do {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_Rear_FileList,
                        fileListParamRange.updateStart(lastParkRearIndex));
                pageList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, rspMsg}, 3);
                if (pageList.size() > 0) {
                    parkList.addAll(pageList);
                    lastParkRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(100);
                }
                if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                    lastParkRearIndexEnd = true;
                }
            } while (pageList.size() > 0);
        }
        if (isCheckMid) {
            do {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_Mid_FileList,
                        fileListParamRange.updateStart(lastParkMidIndex));
                pageList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, rspMsg}, 3);
                if (pageList.size() > 0) {
                    parkList.addAll(pageList);
                    lastParkMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(100);
                }
                if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                    lastParkMidIndexEnd = true;
                }
            } while (pageList.size() > 0);
        }
        if (isCheckOutSide) {
            do {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_Outside_FileList,
                        fileListParamRange.updateStart(lastParkOutSideIndex));
                pageList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, null, rspMsg}, 3);
                if (pageList.size() > 0) {
                    parkList.addAll(pageList);
                    lastParkOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(100);
                }
                if (arrayList.isEmpty() || MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                    lastParkOutSideIndexEnd = true;
                }
            } while (pageList.size() > 0);
        }
        // Park files from all folders are reported last, as fileType 3.
        MStarDeviceMsgHelper.remoteFileListChanged(null, parkList, 3, device);
        return new RspMsg();
    }

    /**
     * Returns the next page of one type using the folder-by-folder offsets. Folders are tried in
     * the fixed order main, rear, mid, outside, and any folder whose end flag is set or that the
     * camera count did not enable is skipped. The first folder that yields entries has its page
     * returned. An empty page marks that folder finished and starts the call over through
     * handleDeviceRemoteFileMoreList. Each nested call finds one more folder flagged, so the chain
     * stops at the outside folder at the latest.
     */
    private synchronized List<RemoteFile> handleFileMoreListByOneFolderDone(Device device, int fileType) {
        if (fileType == 0) {
            // The main folder is always read before the extra folders.
            if (!lastVideoIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_FileList,
                        fileListParamRange.updateStart(lastVideoIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{rspMsg}, 0);
                if (arrayList.size() > 0) {
                    // A short page is still returned to the caller; the flag set here makes the
                    // next call move on. For example, if the main folder's page at offset 1200
                    // brings entries with an amount of 100, those entries are returned, and the
                    // following call goes to the rear folder.
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastVideoIndexEnd = true;
                    }
                    lastVideoIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    return arrayList;
                }
                // An empty page ends this folder. The nested call then picks the next unfinished
                // folder of the same type.
                lastVideoIndexEnd = true;
                return handleDeviceRemoteFileMoreList(device, fileType);
            }
            if (isCheckRear && !lastVideoRearIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_Rear_FileList,
                        fileListParamRange.updateStart(lastVideoRearIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, rspMsg}, 0);
                if (arrayList.size() > 0) {
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastVideoRearIndexEnd = true;
                    }
                    lastVideoRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    return arrayList;
                }
                lastVideoRearIndexEnd = true;
                return handleDeviceRemoteFileMoreList(device, fileType);
            }
            if (isCheckMid && !lastVideoMidIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_Mid_FileList,
                        fileListParamRange.updateStart(lastVideoMidIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, rspMsg}, 0);
                if (arrayList.size() > 0) {
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastVideoMidIndexEnd = true;
                    }
                    lastVideoMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    return arrayList;
                }
                lastVideoMidIndexEnd = true;
                return handleDeviceRemoteFileMoreList(device, fileType);
            }
            // The outside folder is the last one, so it returns its page directly, empty or not,
            // and only records whether the folder is finished.
            if (isCheckOutSide && !lastVideoOutSideIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_Outside_FileList,
                        fileListParamRange.updateStart(lastVideoOutSideIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, null, rspMsg}, 0);
                if (arrayList.size() > 0) {
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastVideoOutSideIndexEnd = true;
                    }
                    lastVideoOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                } else {
                    lastVideoOutSideIndexEnd = true;
                }
                return arrayList;
            }
        } else if (fileType == 1) {
            // Photos (fileType 1) follow the same folder order and the same rules as videos.
            if (!lastPhotoIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_FileList,
                        fileListParamRange.updateStart(lastPhotoIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{rspMsg}, 1);
                if (arrayList.size() > 0) {
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastPhotoIndexEnd = true;
                    }
                    lastPhotoIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    return arrayList;
                }
                lastPhotoIndexEnd = true;
                return handleDeviceRemoteFileMoreList(device, fileType);
            }
            if (isCheckRear && !lastPhotoRearIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_Rear_FileList,
                        fileListParamRange.updateStart(lastPhotoRearIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, rspMsg}, 1);
                if (arrayList.size() > 0) {
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastPhotoRearIndexEnd = true;
                    }
                    lastPhotoRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    return arrayList;
                }
                lastPhotoRearIndexEnd = true;
                return handleDeviceRemoteFileMoreList(device, fileType);
            }
            if (isCheckMid && !lastPhotoMidIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_Mid_FileList,
                        fileListParamRange.updateStart(lastPhotoMidIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, rspMsg}, 1);
                if (arrayList.size() > 0) {
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastPhotoMidIndexEnd = true;
                    }
                    lastPhotoMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    return arrayList;
                }
                lastPhotoMidIndexEnd = true;
                return handleDeviceRemoteFileMoreList(device, fileType);
            }
            if (isCheckOutSide && !lastPhotoOutSideIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_Outside_FileList,
                        fileListParamRange.updateStart(lastPhotoOutSideIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, null, rspMsg}, 1);
                if (arrayList.size() > 0) {
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastPhotoOutSideIndexEnd = true;
                    }
                    lastPhotoOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                } else {
                    lastPhotoOutSideIndexEnd = true;
                }
                return arrayList;
            }
        } else if (fileType == 2) {
            // Events (fileType 2) use the Warn offsets and flags.
            if (!lastWarnIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_FileList,
                        fileListParamRange.updateStart(lastWarnIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{rspMsg}, 2);
                if (arrayList.size() > 0) {
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastWarnIndexEnd = true;
                    }
                    lastWarnIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    return arrayList;
                }
                lastWarnIndexEnd = true;
                return handleDeviceRemoteFileMoreList(device, fileType);
            }
            if (isCheckRear && !lastWarnRearIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_Rear_FileList,
                        fileListParamRange.updateStart(lastWarnRearIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, rspMsg}, 2);
                if (arrayList.size() > 0) {
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastWarnRearIndexEnd = true;
                    }
                    lastWarnRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    return arrayList;
                }
                lastWarnRearIndexEnd = true;
                return handleDeviceRemoteFileMoreList(device, fileType);
            }
            if (isCheckMid && !lastWarnMidIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_Mid_FileList,
                        fileListParamRange.updateStart(lastWarnMidIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, rspMsg}, 2);
                if (arrayList.size() > 0) {
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastWarnMidIndexEnd = true;
                    }
                    lastWarnMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    return arrayList;
                }
                lastWarnMidIndexEnd = true;
                return handleDeviceRemoteFileMoreList(device, fileType);
            }
            if (isCheckOutSide && !lastWarnOutSideIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_Outside_FileList,
                        fileListParamRange.updateStart(lastWarnOutSideIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, null, rspMsg}, 2);
                if (arrayList.size() > 0) {
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastWarnOutSideIndexEnd = true;
                    }
                    lastWarnOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                } else {
                    lastWarnOutSideIndexEnd = true;
                }
                return arrayList;
            }
        } else if (fileType == 3) {
            // Park files (fileType 3) are handled in the same folder order.
            if (!lastParkIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_FileList,
                        fileListParamRange.updateStart(lastParkIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{rspMsg}, 3);
                if (arrayList.size() > 0) {
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastParkIndexEnd = true;
                    }
                    lastParkIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    return arrayList;
                }
                lastParkIndexEnd = true;
                return handleDeviceRemoteFileMoreList(device, fileType);
            }
            if (isCheckRear && !lastParkRearIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_Rear_FileList,
                        fileListParamRange.updateStart(lastParkRearIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, rspMsg}, 3);
                if (arrayList.size() > 0) {
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastParkRearIndexEnd = true;
                    }
                    lastParkRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    return arrayList;
                }
                lastParkRearIndexEnd = true;
                return handleDeviceRemoteFileMoreList(device, fileType);
            }
            if (isCheckMid && !lastParkMidIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_Mid_FileList,
                        fileListParamRange.updateStart(lastParkMidIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, rspMsg}, 3);
                if (arrayList.size() > 0) {
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastParkMidIndexEnd = true;
                    }
                    lastParkMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    return arrayList;
                }
                lastParkMidIndexEnd = true;
                return handleDeviceRemoteFileMoreList(device, fileType);
            }
            if (isCheckOutSide && !lastParkOutSideIndexEnd) {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_Outside_FileList,
                        fileListParamRange.updateStart(lastParkOutSideIndex));
                List<RemoteFile> arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{null, null, null, rspMsg}, 3);
                if (arrayList.size() > 0) {
                    if (MStarDeviceMsgHelper.getAmount(rspMsg) < FileListParamRange.QUERY_FILE_PAGE_SIZE) {
                        lastParkOutSideIndexEnd = true;
                    }
                    lastParkOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                } else {
                    lastParkOutSideIndexEnd = true;
                }
                return arrayList;
            }
        }
        // Reached when every enabled folder of the requested type is finished, or when fileType is
        // not 0 to 3. The caller then gets a new, empty list.
        return new ArrayList<>();
    }

    /**
     * One-page fetcher. Each round sends the same kind of list command to every enabled folder,
     * each at its own offset, and builds one list from the combined replies. When that list is
     * non-empty, all four offsets of the type move on by one page together, including the offsets
     * of folders that are not queried. Videos are always read. Photo, event and park lists are
     * read here only when fetching everything and the device auto-loads pages; otherwise they wait
     * for more-list calls. It always returns a new, empty RspMsg.
     */
    private RspMsg handleFileListByOnePageDone(Device device, boolean isFetchAll) {
        List<RemoteFile> parkList = new ArrayList<>();
        // Unlike the paged one-folder path, this path sets the request page size even when it is
        // not fetching everything.
        fileListParamRange.pageSize = FileListParamRange.QUERY_FILE_PAGE_SIZE;
        List<RemoteFile> list = new ArrayList<>();
        // qPage counts rounds for the QUERY_MINI_PAGE limit. The reply slots stay null for folders
        // that are not enabled. The enabled set does not change during this call, so each slot is
        // either replaced every round or remains null.
        int qPage = 0 ;
        RspMsg rspRearMsg = null ;
        RspMsg rspMidMsg = null ;
        RspMsg rspOutSideMsg = null ;
        List<RemoteFile> arrayList = null ;
        do {
            RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_FileList,
                    fileListParamRange.updateStart(lastVideoIndex));
            // The command to each extra folder is preceded by a 500 ms pause. A round over four
            // folders, followed by the pause after a non-empty round, therefore takes at least two
            // seconds.
            if (isCheckRear) {
                VThreadUtil.sleep(500);
                rspRearMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_Rear_FileList,
                        fileListParamRange.updateStart(lastVideoRearIndex));
            }
            if (isCheckMid) {
                VThreadUtil.sleep(500);
                rspMidMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_Mid_FileList,
                        fileListParamRange.updateStart(lastVideoMidIndex));
            }
            if (isCheckOutSide) {
                VThreadUtil.sleep(500);
                rspOutSideMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_Outside_FileList,
                        fileListParamRange.updateStart(lastVideoOutSideIndex));
            }
            // The slot order main, rear, mid, outside matches the folder-by-folder path, and
            // fileType 0 marks the round as video.
            arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                    new RspMsg[]{rspMsg, rspRearMsg, rspMidMsg, rspOutSideMsg}, 0);
            // Offsets advance only when the combined list is non-empty. A folder that has run out
            // therefore keeps being asked at the same later offsets as the other folders, until
            // all of them return nothing in the same round.
            if (arrayList.size() > 0) {
                list.addAll(arrayList);
                lastVideoIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                lastVideoRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                lastVideoMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                lastVideoOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                VThreadUtil.sleep(500);
            }
            qPage++;
        } while ((isFetchAll || qPage < QUERY_MINI_PAGE) && arrayList.size() > 0);
        // Videos are reported as fileType 0, together with parkList, which is still empty at this
        // point.
        MStarDeviceMsgHelper.remoteFileListChanged(parkList, list, 0, device);
        // Only a full fetch, on a device for which SocUtils reports auto-loading, reads the other
        // three types here. isFetchAll is true inside this block, so each loop below runs until a
        // round yields nothing.
        if (isFetchAll && SocUtils.isAutoLoadFilePage(device)) {
            List<RemoteFile> photoList = new ArrayList<>();
            // Each type resets the round counter and starts from its own offsets, which the reload
            // set to 0.
            qPage = 0;
            do {
                // The photo rounds reuse the reply-slot variables from the video loop. Every
                // enabled slot is reassigned before it is used, so no video reply is parsed as a
                // photo.
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_FileList,
                        fileListParamRange.updateStart(lastPhotoIndex));
                if (isCheckRear) {
                    VThreadUtil.sleep(500);
                    rspRearMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_Rear_FileList,
                            fileListParamRange.updateStart(lastPhotoRearIndex));
                }
                if (isCheckMid) {
                    VThreadUtil.sleep(500);
                    rspMidMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_Mid_FileList,
                            fileListParamRange.updateStart(lastPhotoMidIndex));
                }
                if (isCheckOutSide) {
                    VThreadUtil.sleep(500);
                    rspOutSideMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_Outside_FileList,
                            fileListParamRange.updateStart(lastPhotoOutSideIndex));
                }
                arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{rspMsg, rspRearMsg, rspMidMsg, rspOutSideMsg}, 1);
                if (arrayList.size() > 0) {
                    photoList.addAll(arrayList);
                    lastPhotoIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    lastPhotoRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    lastPhotoMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    lastPhotoOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(500);
                }
                qPage++;
            } while ((isFetchAll || qPage < QUERY_MINI_PAGE) && arrayList.size() > 0);
            MStarDeviceMsgHelper.remoteFileListChanged(null, photoList, 1, device);
            List<RemoteFile> eventList = new ArrayList<>();
            qPage = 0;
            // Event rounds use the Warn offsets with fileType 2.
            do {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_FileList,
                        fileListParamRange.updateStart(lastWarnIndex));
                if (isCheckRear) {
                    VThreadUtil.sleep(500);
                    rspRearMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_Rear_FileList,
                            fileListParamRange.updateStart(lastWarnRearIndex));
                }
                if (isCheckMid) {
                    VThreadUtil.sleep(500);
                    rspMidMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_Mid_FileList,
                            fileListParamRange.updateStart(lastWarnMidIndex));
                }
                if (isCheckOutSide) {
                    VThreadUtil.sleep(500);
                    rspOutSideMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_Outside_FileList,
                            fileListParamRange.updateStart(lastWarnOutSideIndex));
                }
                arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{rspMsg, rspRearMsg, rspMidMsg, rspOutSideMsg}, 2);
                if (arrayList.size() > 0) {
                    eventList.addAll(arrayList);
                    lastWarnIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    lastWarnRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    lastWarnMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    lastWarnOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(500);
                }
                qPage++;
            } while ((isFetchAll || qPage < QUERY_MINI_PAGE) && arrayList.size() > 0);
            MStarDeviceMsgHelper.remoteFileListChanged(null, eventList, 2, device);
            qPage = 0;
            // Park rounds append to parkList, which is reported as fileType 3 once a round yields
            // nothing.
            do {
                RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_FileList,
                        fileListParamRange.updateStart(lastParkIndex));
                if (isCheckRear) {
                    VThreadUtil.sleep(500);
                    rspRearMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_Rear_FileList,
                            fileListParamRange.updateStart(lastParkRearIndex));
                }
                if (isCheckMid) {
                    VThreadUtil.sleep(500);
                    rspMidMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_Mid_FileList,
                            fileListParamRange.updateStart(lastParkMidIndex));
                }
                if (isCheckOutSide) {
                    VThreadUtil.sleep(500);
                    rspOutSideMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_Outside_FileList,
                            fileListParamRange.updateStart(lastParkOutSideIndex));
                }
                arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                        new RspMsg[]{rspMsg, rspRearMsg, rspMidMsg, rspOutSideMsg}, 3);
                if (arrayList.size() > 0) {
                    parkList.addAll(arrayList);
                    lastParkIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    lastParkRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    lastParkMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    lastParkOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                    VThreadUtil.sleep(500);
                }
                qPage++;
            } while ((isFetchAll || qPage < QUERY_MINI_PAGE) && arrayList.size() > 0);
            // The park list is reported here and the method returns, so the report after this
            // block runs only on the other path.
            MStarDeviceMsgHelper.remoteFileListChanged(null, parkList, 3, device);
            return new RspMsg();
        }
        // Without the extra types, the park list is still reported once. It holds only what the
        // video report call may have left in it.
        MStarDeviceMsgHelper.remoteFileListChanged(null, parkList, 3, device);
        return new RspMsg();
    }

    /**
     * More-list counterpart of the one-page fetcher. It sends one round of the requested type,
     * waiting 500 ms before each command, and returns the list built from that round. All four
     * offsets of the type advance only when that list is non-empty. There are no end flags on this
     * path, so once every folder has run out, each call sends the same offsets again.
     */
    private synchronized List<RemoteFile> handleFileMoreListByOnePageDone(Device device, int fileType) {
        RspMsg rspRearMsg = null ;
        RspMsg rspMidMsg = null ;
        RspMsg rspOutSideMsg = null ;
        List<RemoteFile> arrayList = null ;
        if (fileType == 0) {
            // Even the first command waits 500 ms, so a page from a single-camera device takes at
            // least half a second.
            VThreadUtil.sleep(500);
            RspMsg rspMsg1 = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_FileList,
                    fileListParamRange.updateStart(lastVideoIndex));
            if (isCheckRear) {
                VThreadUtil.sleep(500);
                rspRearMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_Rear_FileList,
                        fileListParamRange.updateStart(lastVideoRearIndex));
            }
            if (isCheckMid) {
                VThreadUtil.sleep(500);
                rspMidMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_Mid_FileList,
                        fileListParamRange.updateStart(lastVideoMidIndex));
            }
            if (isCheckOutSide) {
                VThreadUtil.sleep(500);
                rspOutSideMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_Outside_FileList,
                        fileListParamRange.updateStart(lastVideoOutSideIndex));
            }
            // The replies are placed in the same slot order as the reload, with null for folders
            // that are not enabled.
            arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                    new RspMsg[]{rspMsg1, rspRearMsg, rspMidMsg, rspOutSideMsg}, 0);
            // The null check covers handleRemoteResListQuery returning null; in that case the
            // offsets stay put and null is passed on to the caller.
            if (arrayList != null && arrayList.size() > 0) {
                lastVideoIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                lastVideoRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                lastVideoMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                lastVideoOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
            }
        } else if (fileType == 1) {
            // Photos, events and parks use the same round shape and differ only in their commands,
            // offsets and fileType.
            VThreadUtil.sleep(500);
            RspMsg rspMsg1 = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_FileList,
                    fileListParamRange.updateStart(lastPhotoIndex));
            if (isCheckRear) {
                VThreadUtil.sleep(500);
                rspRearMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_Rear_FileList,
                        fileListParamRange.updateStart(lastPhotoRearIndex));
            }
            if (isCheckMid) {
                VThreadUtil.sleep(500);
                rspMidMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_Mid_FileList,
                        fileListParamRange.updateStart(lastPhotoMidIndex));
            }
            if (isCheckOutSide) {
                VThreadUtil.sleep(500);
                rspOutSideMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_Outside_FileList,
                        fileListParamRange.updateStart(lastPhotoOutSideIndex));
            }
            arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                    new RspMsg[]{rspMsg1, rspRearMsg, rspMidMsg, rspOutSideMsg}, 1);
            if (arrayList != null && arrayList.size() > 0) {
                lastPhotoIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                lastPhotoRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                lastPhotoMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                lastPhotoOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
            }
        } else if (fileType == 2) {
            VThreadUtil.sleep(500);
            RspMsg rspMsg1 = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_FileList,
                    fileListParamRange.updateStart(lastWarnIndex));
            if (isCheckRear) {
                VThreadUtil.sleep(500);
                rspRearMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_Rear_FileList,
                        fileListParamRange.updateStart(lastWarnRearIndex));
            }
            if (isCheckMid) {
                VThreadUtil.sleep(500);
                rspMidMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_Mid_FileList,
                        fileListParamRange.updateStart(lastWarnMidIndex));
            }
            if (isCheckOutSide) {
                VThreadUtil.sleep(500);
                rspOutSideMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_Outside_FileList,
                        fileListParamRange.updateStart(lastWarnOutSideIndex));
            }
            arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                    new RspMsg[]{rspMsg1, rspRearMsg, rspMidMsg, rspOutSideMsg}, 2);
            if (arrayList != null && arrayList.size() > 0) {
                lastWarnIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                lastWarnRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                lastWarnMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                lastWarnOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
            }
        } else if (fileType == 3) {
            VThreadUtil.sleep(500);
            RspMsg rspMsg1 = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_FileList,
                    fileListParamRange.updateStart(lastParkIndex));
            if (isCheckRear) {
                VThreadUtil.sleep(500);
                rspRearMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_Rear_FileList,
                        fileListParamRange.updateStart(lastParkRearIndex));
            }
            if (isCheckMid) {
                VThreadUtil.sleep(500);
                rspMidMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_Mid_FileList,
                        fileListParamRange.updateStart(lastParkMidIndex));
            }
            if (isCheckOutSide) {
                VThreadUtil.sleep(500);
                rspOutSideMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_Outside_FileList,
                        fileListParamRange.updateStart(lastParkOutSideIndex));
            }
            arrayList = MStarDeviceMsgHelper.handleRemoteResListQuery(device,
                    new RspMsg[]{rspMsg1, rspRearMsg, rspMidMsg, rspOutSideMsg}, 3);
            if (arrayList != null && arrayList.size() > 0) {
                lastParkIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                lastParkRearIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                lastParkMidIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
                lastParkOutSideIndex += FileListParamRange.QUERY_FILE_PAGE_SIZE;
            }
        }
        // Returns null when fileType is not 0 to 3, because arrayList is only assigned inside the
        // branches.
        return arrayList;
    }

}
