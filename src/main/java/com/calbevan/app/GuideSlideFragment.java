/*
 * Shows one slide of the guide, chosen by a GuideSlideType passed in the arguments under
 * slideTypeKey. onCreate reads the type. onCreateView inflates the branding layout for BRANDING
 * and the standard layout otherwise, then fills in the text, images, gradient header and bottom
 * colour for that type. The UNLOCK image gets a TestModeClickListener and the BRANDING launch
 * button gets a LaunchClickListener; both hold this fragment so they can reach its activity.
 */
package com.calbevan.app;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevan.widget.R;

/**
 * is a single slide of the guide
 *
 */
public class GuideSlideFragment extends Fragment {
	
	/**
	 * Argument key under which the slide type is stored as a Serializable.
	 */
	public static String slideTypeKey = "SLIDE_TYPE_KEY";
	private GuideSlideType slideType;
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null)
			slideType = (GuideSlideType)getArguments().getSerializable(slideTypeKey);
		else
			slideType = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v;//result
		ImageView iconView = null;//icon at the top

		// Only the standard layout has an icon view. For BRANDING, iconView stays null, so the
		// BRANDING case must not touch it.
		if(slideType == GuideSlideType.BRANDING)
		{
			v = inflater.inflate(R.layout.guide_slide_branding, container, false);
		}
		else
		{
			v = inflater.inflate(R.layout.guide_slide, container, false);
			iconView = (ImageView) v.findViewById(R.id.layout_guide_icon);
		}
		TextView textView = (TextView) v.findViewById(R.id.layout_guide_text);
		ImageView imageView = (ImageView) v.findViewById(R.id.layout_guide_image);
		ImageView backgroundTopView = (ImageView) v.findViewById(R.id.layout_guide_background_top);
		RelativeLayout bottomLayout = (RelativeLayout) v.findViewById(R.id.layout_guide_bottom);
		
		// WALLPAPER has no case and falls through to default, so its slide keeps whatever the
		// standard layout defines.
		switch(slideType)
		{
		case NOTIFICATION:
			textView.setText(R.string.guide_slide_notifications);
			iconView.setImageResource(R.drawable.guide_ic_notification);
			imageView.setImageResource(R.drawable.guide_notification);
			applyGradient(backgroundTopView, "#74bc57", "#59be8d");
			// The bottom panel reuses the gradient's top colour; each case below follows the same
			// pairing.
			bottomLayout.setBackgroundColor(Color.parseColor("#74bc57"));
			break;
		case SHORTCUT:
			textView.setText(R.string.guide_slide_shortcuts);
			iconView.setImageResource(R.drawable.guide_ic_shortcut);
			imageView.setImageResource(R.drawable.guide_shortcut);
			applyGradient(backgroundTopView, "#4cbeed", "#1b75bb");
			bottomLayout.setBackgroundColor(Color.parseColor("#4cbeed"));
			break;
		case UNLOCK:
			textView.setText(R.string.guide_slide_unlock);
			iconView.setImageResource(R.drawable.guide_ic_unlock);
			imageView.setImageResource(R.drawable.guide_unlock);
			applyGradient(backgroundTopView, "#fbb44b", "#f05a28");
			bottomLayout.setBackgroundColor(Color.parseColor("#fbb44b"));
			// The listener instance is a field, so its click count lasts as long as this fragment.
			imageView.setOnClickListener(unlockClickListener);
			break;
		
		case BRANDING:
			textView.setText(R.string.guide_slide_branding);
			imageView.setImageResource(R.drawable.guide_branding_cropped);
			applyGradient(backgroundTopView, "#74bc57", "#59be8d");
			bottomLayout.setBackgroundColor(Color.parseColor("#74bc57"));
			Button button = (Button)v.findViewById(R.id.layout_guide_launch_button);
			// MULTIPLY tints the button's existing background drawable rather than replacing it.
			button.getBackground().setColorFilter(Color.parseColor("#59be8d"), PorterDuff.Mode.MULTIPLY);
			button.setOnClickListener(launchClickListener);
			break;
		default:
			break;
		}
		return v;
	}

	/**
	 * @param view View to apply gradient to
	 * @param colorFrom top color of the gradient
	 * @param colorTo bottom color of the gradient
	 */
	private void applyGradient(View view, String colorFrom, String colorTo)
	{
		GradientDrawable nd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				Color.parseColor(colorFrom), Color.parseColor(colorTo)
		}); 
		// View.setBackground exists only from API 16; older versions need the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			view.setBackground(nd);
		else
			view.setBackgroundDrawable(nd);
		
	}
	
	
	
	/**
	 * Field initialisers run at construction, so both listeners exist before onCreateView attaches
	 * them.
	 */
	View.OnClickListener launchClickListener = new LaunchClickListener(this);
	
	
	View.OnClickListener unlockClickListener = new TestModeClickListener(this);
	
}
