/*
 * Builds a full-screen in-app browser: a vertical layout with a weighted container holding an
 * AdWebView above a bottom table of back, forward, reload and close buttons. The buttons share one
 * NavClickListener that dispatches on their view ids. This class is the web view's
 * PageEventListener, so each finished page dims or brightens back and forward to match the
 * history. loadUrl posts a UrlLoadTask to the web view. The static backCount, reset on each page
 * start and by loadUrl, drives press-twice-to-exit in onBackPressed.
 */
package com.netease.ad.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.netease.ad.document.AdSizeConfig;
import com.netease.ad.document.ImageSet;
import com.netease.ad.tool.AdUtils;
import com.netease.ad.webkit.AdWebView;
import com.netease.ad.webkit.PageEventListener;

public final class BrowserLayout extends LinearLayout implements PageEventListener{
	/**
	 * Icon source; the constructor sets its icon size before fetching any icon.
	 */
	ImageSet imageProvider = new ImageSet();
    Activity activity;
    /**
     * webview控件
     */
    AdWebView webView;

    /**
     * 底部表格，放置前进后退等按钮
     */
    TableLayout table;
    /**
     * 前进后退等按钮
     */
    private View backButton, forwardButton, reloadButton, closeButton;
    /**
     * 点击返回次数
     */
    static int backCount = 0;

    /**
     * 重置点击后退按钮的次数
     */
    public static void resetBackCount() { backCount = 0; }
    public BrowserLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout.LayoutParams linearLayoutParams = 
        	new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(linearLayoutParams);
        setBackgroundColor(Color.LTGRAY);
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout linearLayout = new LinearLayout(this.activity);
        LinearLayout.LayoutParams weightParam = 
        	new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the web view container all the height left after the table's wrap-content
        // height.
        weightParam.weight = 1.0f;
        linearLayout.setLayoutParams(weightParam);
        
        {{
            // Passing this layout makes it receive onPageLoaded from the web view's client.
            webView = new AdWebView(activity, this);
            webView.setLayoutParams(linearLayoutParams);
            linearLayout.addView(webView);
        }}
        
        table = new TableLayout(this.activity);
        LinearLayout.LayoutParams layoutParams = 
        	new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        table.setLayoutParams(layoutParams);
        {
        	NavClickListener navClickListener = new NavClickListener(this);
	        // Buttons are 60 percent of the ad height and icons four fifths of that: an ad height
	        // of 100 gives 60 px buttons and 48 px icons.
	        final int buttonWidth = (int)((AdSizeConfig.adHeight) * 0.6);
	        imageProvider.setIconSize(4*buttonWidth/5);
	        
        	backButton = new View(this.activity.getApplicationContext());
            // Ids 100, 101, 102 and 104 are the cases NavClickListener switches on, so a change
            // here must be matched there.
            backButton.setId(100);
            backButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            backButton.setOnClickListener(navClickListener);
            Bitmap imageRef = imageProvider.getBackIcon();
            backButton.setBackgroundDrawable(new BitmapDrawable(imageRef));
            
        	forwardButton = new View(this.activity.getApplicationContext());
            forwardButton.setId(101);
            forwardButton.setOnClickListener(navClickListener);
            forwardButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            forwardButton.setBackgroundDrawable(new BitmapDrawable(imageProvider.getForwardIcon()));
            
        	reloadButton = new View(this.activity.getApplicationContext());
            reloadButton.setId(102);
            reloadButton.setOnClickListener(navClickListener);
            reloadButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            reloadButton.setBackgroundDrawable(new BitmapDrawable(imageProvider.getReloadIcon()));
            
        	closeButton = new View(this.activity.getApplicationContext());
            closeButton.setId(104);
            closeButton.setOnClickListener(navClickListener);
            closeButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            closeButton.setBackgroundDrawable(new BitmapDrawable(imageProvider.getCloseIcon()));
            
            // Same as the button size; it sets the vertical extent of the gradient.
            final int tableHeight = (int)((AdSizeConfig.adHeight * 0.6));
            
            //设置底部表格的渐变背景
            {
                RectShape rect = new RectShape();
                ShapeDrawable shapedrawable = new ShapeDrawable(rect);
                // Dark gray at the top fading to black at tableHeight; CLAMP keeps black below
                // that if the table is taller.
                LinearGradient lineargradient = new LinearGradient(0, 0, 0,
                		tableHeight, Color.DKGRAY, Color.BLACK, Shader.TileMode.CLAMP);
                shapedrawable.getPaint().setShader(lineargradient);
                table.setBackgroundDrawable(shapedrawable);
            }
            
            // 10 dp converted to pixels, used as the margin on every side of each cell.
            final int margin = AdUtils.dpToPx(activity, 10);
            // Columns stretch so the four cells fill the table width.
            table.setStretchAllColumns(true);
            TableRow.LayoutParams row1Param = new TableRow.LayoutParams(
            		LayoutParams.WRAP_CONTENT, 
            		LayoutParams.WRAP_CONTENT);
            row1Param.column = 0;
            TableRow.LayoutParams row2Param = new TableRow.LayoutParams(
            		LayoutParams.WRAP_CONTENT, 
            		LayoutParams.WRAP_CONTENT);
            row2Param.column = 0;
            TableRow.LayoutParams row3Param = new TableRow.LayoutParams(
            		LayoutParams.WRAP_CONTENT, 
            		LayoutParams.WRAP_CONTENT);
            row3Param.column = 0;
            TableRow.LayoutParams row4Param = new TableRow.LayoutParams(
            		LayoutParams.WRAP_CONTENT, 
            		LayoutParams.WRAP_CONTENT);
            row4Param.column = 0;
            row1Param.setMargins(margin, margin, margin, margin);
            row2Param.setMargins(margin, margin, margin, margin);
            row3Param.setMargins(margin, margin, margin, margin);
            row4Param.setMargins(margin, margin, margin, margin);
            TableRow row = new TableRow(this.activity);
            {
            	RelativeLayout container = new RelativeLayout(activity);
            	/**
            	 * 让后退按钮自适应表格高度
            	 */
            	RelativeLayout.LayoutParams param = 
            		new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
            	// Centering keeps each square button in the middle of its cell, whatever the row
            	// height.
            	param.addRule(RelativeLayout.CENTER_IN_PARENT);
            	container.addView(backButton, param);
                row.addView(container, row1Param);
            }{
            	RelativeLayout container = new RelativeLayout(activity);
            	/**
            	 * 让前进按钮自适应表格高度
            	 */
            	RelativeLayout.LayoutParams param = 
            		new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
            	param.addRule(RelativeLayout.CENTER_IN_PARENT);
            	container.addView(forwardButton, param);
                row.addView(container, row2Param);
            }{
            	RelativeLayout container = new RelativeLayout(activity);
            	/**
            	 * 让刷新按钮自适应表格高度
            	 */
            	RelativeLayout.LayoutParams param = 
            		new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
            	param.addRule(RelativeLayout.CENTER_IN_PARENT);
            	container.addView(reloadButton, param);
                row.addView(container, row3Param);
            }{
            	RelativeLayout container = new RelativeLayout(activity);
            	/**
            	 * 让关闭按钮自适应表格高度
            	 */
            	RelativeLayout.LayoutParams param = 
            		new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
            	param.addRule(RelativeLayout.CENTER_IN_PARENT);
            	container.addView(closeButton, param);
                row.addView(container, row4Param);
            }
            TableLayout.LayoutParams tableRowLayoutParam = new TableLayout.LayoutParams(
            		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tableRowLayoutParam.gravity = Gravity.CENTER;
            table.addView(row, tableRowLayoutParam);
        }
        
        addView(linearLayout);

        addView(table);
        // A new web view has no history yet, so both buttons usually start at alpha 128, half
        // transparent, until onPageLoaded runs.
        if (webView.canGoBack()) {
        	backButton.getBackground().setAlpha(0);
        } else {
        	backButton.getBackground().setAlpha(128);
        }
        if (webView.canGoForward()) {
        	forwardButton.getBackground().setAlpha(0);
        } else {
        	forwardButton.getBackground().setAlpha(128);
        }
    }
    
    @Override
    public void onPageLoaded() {
        // 255 shows a button fully when that direction has history, and 128 dims it otherwise;
        // each button has its own BitmapDrawable, so a change touches only that button.
        if (this.webView.canGoBack()) {
        	backButton.getBackground().setAlpha(255);
        } else {
        	backButton.getBackground().setAlpha(128);
        }
        if (this.webView.canGoForward()) {
        	forwardButton.getBackground().setAlpha(255);
        } else {
        	forwardButton.getBackground().setAlpha(128);
        }
        // Redraws the table so the new alphas appear.
        table.invalidate();
    }
    
    public void loadUrl(String url) {
        // A new URL starts a fresh double-press count.
        backCount = 0;
        // Queues the load on the web view's message queue instead of loading at once.
        webView.post(new UrlLoadTask(this, url));
    }

    public View getView() {
        return this;
    }

    /**
     * 处理点击返回键
     * @return 返回键点击是否已处理
     */
    public boolean onBackPressed() {
        // History is walked back first; the counter matters only when no history is left.
        if(webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            // With no history, the first press sees 0, raises it to 1, toasts and consumes the
            // key; the second press sees 1, resets it to 0 and returns false so the caller handles
            // back.
            if(backCount++ == 0) {
                Toast.makeText(activity, "再次按键返回", 600).show();
                return true;
            }
            backCount = 0;
            return false;
        }
    }

    public void clear() {
        // Detaches the web view container and the toolbar from this layout.
        this.removeAllViews();
    }
}
