package com.drarivik.download_refactor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DownloadStatusMapperTest {

    @Test
    public void statusesFallIntoTheGroupsTheScreensShow() {
        assertEquals(1, DownloadStatusMapper.getStatusGroup(189));
        assertEquals(2, DownloadStatusMapper.getStatusGroup(192));
        assertEquals(4, DownloadStatusMapper.getStatusGroup(197));
        assertEquals(8, DownloadStatusMapper.getStatusGroup(200));
        assertEquals(16, DownloadStatusMapper.getStatusGroup(492));
    }

    @Test
    public void waitingAndFailedStatusesGetTheCodesTheDialogsTest() {
        assertEquals(12, DownloadStatusMapper.toErrorCode(196));
        assertEquals(13, DownloadStatusMapper.toErrorCode(197));
        assertEquals(1008, DownloadStatusMapper.toErrorCode(489));
        // A status the server sent (404) differs from the task's own failures (491).
        assertEquals(1003, DownloadStatusMapper.toErrorCode(404));
        assertEquals(1000, DownloadStatusMapper.toErrorCode(491));
        assertEquals(0, DownloadStatusMapper.toErrorCode(200));
    }
}
