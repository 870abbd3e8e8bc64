/*
 * Reads and changes a view's hardware acceleration through reflection, doing nothing before
 * Honeycomb and swallowing any reflection or call failure.
 */
package ks.cm.antivirus.view;

import android.graphics.Paint;
import android.view.View;

public class HardwareLayerUtils {

	public static void switchToSoftwareLayer(View view){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			try {
				boolean isHardwareAccelerated = (Boolean) View.class.getMethod( "isHardwareAccelerated").invoke(view);
			
				// Only a hardware-accelerated view is switched; other views are left as they are.
				if( isHardwareAccelerated ) {
					// The software layer type with a null paint is passed to setLayerType.
					View.class.getMethod("setLayerType", int.class, Paint.class ).invoke( view, 
							View.LAYER_TYPE_SOFTWARE, null );
				}
			} catch ( Exception e ) {}
		}
	}
	
	/**
	 * Gives false before Honeycomb or when the reflective call throws.
	 */
	public static boolean isHardwareAccelerated( View view ){
		boolean is_hardware_Accelerated = false;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			try {
				is_hardware_Accelerated = (Boolean) View.class.getMethod( "isHardwareAccelerated").invoke(view);
			} catch ( Exception e ) {}
		}
		return is_hardware_Accelerated;
	}
	
}
