/*
 * Hides the layout's shadow overlay when downloadEnabled is set and shows it otherwise;
 * AdViewFactory attaches one to each ad layout through its click listener.
 */
package com.netease.ad.document;

import com.netease.ad.widget.DownloadPromptLayout;

final class AdItemToggleListener implements ActionCallback
{
    private final DownloadPromptLayout view;

    AdItemToggleListener(DownloadPromptLayout view)
    {
        this.view = view;
    }

    @Override
    public final void onAction()
        {
            if (view.downloadEnabled)
            {
                view.setShadowVisible(false);
                return;

            }view.setShadowVisible(true);

    }
}
