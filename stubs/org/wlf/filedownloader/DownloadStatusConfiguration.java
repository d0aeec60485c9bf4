package org.wlf.filedownloader;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the FileDownloader library's DownloadStatusConfiguration: the urls a status listener wants to hear about. */
public class DownloadStatusConfiguration {
    public static class Builder {
        private final List<String> listenUrls = new ArrayList<>();

        public Builder addListenUrl(String url) { listenUrls.add(url); return this; }
    }
}
