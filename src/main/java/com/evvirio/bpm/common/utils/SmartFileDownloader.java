package com.evvirio.bpm.common.utils;

/**
 * File downloader reporting to a SmartDownloadProgressListener. The tree only declares a field of
 * this type (MultiFileFragment) and never creates or calls one, so it has no members yet.
 */
public class SmartFileDownloader {
}
