/*
 * Dialog that shows a given view nearly full screen width and guards show and dismiss. The view is
 * set and the width applied in onCreate; show runs only while the owning Activity is not
 * finishing, and exceptions from showing, dismissing and sizing are swallowed.
 */
package ks.cm.antivirus.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alterel.security.util.ViewUtils;

public class ShowDialog extends Dialog {

    private Window window = null;
    private View contentView = null;
    private boolean cancelableOnTouchOutside = true;
    private Context context = null;
    private boolean allowShow = false;

    /**
     * The view is stored here and set in onCreate; the context is kept so show can check whether
     * an owning Activity is still alive.
     */
    public ShowDialog( Context context, int theme, View contentView ) {
        super( context, theme );
        this.contentView = contentView;
        window = getWindow();
        this.context = context;
    }

    /**
     * Sets the window width; a height of zero or less leaves the current height unchanged.
     */
    public void setDialogSize( int width, int height )
    {
        if ( window != null )
        {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = width;
            if ( height > 0 )
            {
                lp.height = height;
            }
            window.setAttributes( lp );
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( contentView );
        try {
            // Screen width minus 10 dp on each side; for example a 1080 px screen at 3x density
            // gives 1080 - 60 = 1020 px. Any failure keeps the default size.
            setDialogSize( ViewUtils.getScreenWidth( context ) - 2*( ViewUtils.dpToPx( context, 10.0f ) ), 0 );
        } catch ( Exception e ) { }
        
        if ( !cancelableOnTouchOutside )
        {
            setCanceledOnTouchOutside( false );
        }
    }

    @Override
    public void show() {
        // A non-Activity context counts as not alive, so such a dialog shows only when allowShow
        // is true.
        if ( allowShow || isActivityAlive() ) {
            try {
                super.show();
            } catch ( Exception e ) { }
        }
    }

    @Override
    public void dismiss() {
        // Exceptions from dismissing, for example when the window is already gone, are ignored.
        try {
            super.dismiss();
        } catch ( Exception e ) { }
    }
    
    /**
     * True only when the context is an Activity that is not finishing.
     */
    private boolean isActivityAlive() {
        if ( context != null && context instanceof Activity )
            return !( (Activity)context ).isFinishing();
        
        return false;
    }
}
