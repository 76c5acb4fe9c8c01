/*
 * Dialog fragment that previews a mosaic of images. onCreateDialog inflates the layout and stores
 * the context and image container. onStart then sizes the mosaic, builds its cells and starts one
 * ImageLoadTask per cell. The caller fills count, tag, typeCodes and labels before showing it, and
 * each cell index needs a factor from DiaryDatabase, a type code and a label. If too few factors
 * or codes exist, the dialog dismisses itself, and pausing or destroying its view also dismisses
 * it.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


import com.vellarel.travelness_travel_diary.R;

import java.util.ArrayList;
import java.util.List;

import app.util.AppSettings;
import app.util.BitmapLoader;
import app.util.ImageLoadTask;

public class MosaicPreviewDialog extends androidx.fragment.app.DialogFragment {
	
	public Context context;
	public int count;
	public String tag;
	public List<Integer> typeCodes;
	public List<String> labels;
	/**
	 * Assigned in onStart; null before then.
	 */
	public Dialog dialog = null;
	public FrameLayout container;
	/**
	 * In this class it is only used as each loader's showPlaceholder flag.
	 */
	public boolean cancelable = true;
	
	@Override
	public void onStart() {
		
		super.onStart();
		dialog = getDialog();
		
		if (dialog != null && dialog.getWindow() != null) {
			
			// Unlike PremiumDialogFragment, this dialog closes when touched outside.
			dialog.setCanceledOnTouchOutside(true);
			
			Window window = dialog.getWindow();
			
			// Clearing both flags lets the window take focus and interact with the soft keyboard.
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			Resources res = context.getResources();
			Display display = window.getWindowManager().getDefaultDisplay();
			display.getMetrics(displaymetrics);
			
			// wider of the fixed dialog width and the percentage of the screen width
			float factor = res.getDimension(R.dimen.dialog_ptj) * displaymetrics.widthPixels / 100f;
			int width = (int) Math.max(res.getDimension(R.dimen.dialog_width), factor);
			
			// spacing10 is taken off each side. For example, a 1000 px width with spacing10 of 20
			// leaves 960 px.
			width = width - (AppSettings.spacing10 * 2);
			
			// Each factor scales the width for one cell. For example, 960 px times 0.5 gives a 480
			// px cell.
			ArrayList<Float> factors = (ArrayList<Float>) DiaryDatabase.getInstance(context).getMosaicFactors(count, tag);
			float ff;
			int mosaicWidth;
			
			if (factors.size() >= count && typeCodes.size() >= count) {
				
				// If buildMosaicLayout returns null, no images load, but the dialog stays open
				// because the return below still skips dismiss.
				container = BitmapLoader.buildMosaicLayout(context, container, count, tag);
				
				if (container != null) {
					
					MediaActivity activity = (MediaActivity) context;
					
					for (int i = 0; i < count; i++) {
						
						ImageLoadTask loadTask = new ImageLoadTask();
						loadTask.showPlaceholder = cancelable;
						
						ImageView imageView = (ImageView) container.findViewWithTag("img" + i);
						imageView.setTag(null);
						
						ff = factors.get(i);
						mosaicWidth = Math.round((float) width * ff);
						// The size check above already guarantees a code for every i below count,
						// so code is always read from typeCodes.
						int code = 0;
						
						if (typeCodes.size() > i) {
							
							code = typeCodes.get(i);
							
						}
						
						// Codes 10, 11, 0, 1 and 3 each pick a dedicated bind method; any other
						// code goes to bindWithMode, with the code itself as the mode.
						if (code == 10) {
							
							loadTask.bindUri(activity, labels.get(i), mosaicWidth, true);
							
						} else if (code == 11) {
							
							loadTask.bindVideo(activity, labels.get(i), mosaicWidth, true);
							
						} else if (code == 0) {
							
							loadTask.bindImage(activity, labels.get(i), mosaicWidth, false, true);
							
						} else if (code == 1) {
							
							loadTask.bindVideoFile(activity, labels.get(i), mosaicWidth);
							
						} else if (code == 3) {
							
							loadTask.bindGif(activity, labels.get(i), mosaicWidth, true);
							
						} else {
							
							loadTask.bindWithMode(activity, labels.get(i), mosaicWidth, code);
							
						}
						
						loadTask.execute(imageView);
						
					}
					
				}
				
				// Returning here skips the dismiss below, which runs only when the factor or code
				// lists are shorter than count.
				return;
				
			}
			
			dismiss();
			
		}
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// onStart reads this context, so onStart depends on this method having run first.
		context = requireContext();
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
		View inflatedView = View.inflate(context, R.layout.dialog_preview_mosaic, null);
		// onStart replaces this with the result of buildMosaicLayout.
		container = (FrameLayout) inflatedView.findViewById(R.id.cell_img_container);
		
		// [CANCEL button]
		inflatedView.findViewById(R.id.dialog_button_negative).setVisibility(View.GONE);
		// [END CANCEL button]
		
		TextView button = (TextView) inflatedView.findViewById(R.id.dialog_button_positive);
		button.setText(android.R.string.ok);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// dialog is assigned in onStart, not here.
				dialog.dismiss();
				
			}
			
		});
		
		builder.setView(inflatedView);
		
		return builder.create();
		
	}
	
	@Override
	public void onDestroyView() {
		
		Dialog current = getDialog();
		
		// For a retained instance, clearing the dismiss message keeps the dialog from sending a
		// dismiss message as its view is torn down.
		if (current != null && getRetainInstance()) {
			
			current.setDismissMessage(null);
			
		}
		
		super.onDestroyView();
		// Dismissing here and in onPause closes the dialog whenever it leaves the screen.
		dismiss();
		
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		dismiss();
		
	}
	
}
