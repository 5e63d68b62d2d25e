package com.vallavan.lib.leto.page;

import java.util.ArrayList;
import java.util.List;

/** The pages a game has opened in its container; the last one is on top. */
public class PageManager {
    private final List<Page> mPages = new ArrayList<>();

    public void push(String pagePath) {
        mPages.add(new Page(pagePath));
    }

    public Page getTopPage() {
        return mPages.isEmpty() ? new Page("") : mPages.get(mPages.size() - 1);
    }

    public static class Page {
        private final String mPagePath;

        Page(String pagePath) {
            mPagePath = pagePath;
        }

        public String getPagePath() {
            return mPagePath;
        }
    }
}
