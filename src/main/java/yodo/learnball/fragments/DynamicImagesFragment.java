/*
 * Shows one image in a PhotoView, loaded through xUtils BitmapUtils from a path held in the
 * fragment arguments.
 */
package yodo.learnball.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;

import uk.co.senab.photoview.PhotoView;

import yodo.learnball.R;

public class DynamicImagesFragment extends Fragment {
	
	private static final String IMAGESPATH = "imagesPath";
	private static final String CLICK = "isClick";
	private BitmapUtils bitmapUtils;
	private PhotoView images;

	/**
	 * Factory that stores the image path and the click flag in the arguments bundle, so they
	 * survive the system re-creating the fragment.
	 */
	public static DynamicImagesFragment newInstance(String imagePath,boolean isClick){
		DynamicImagesFragment dynamicImagesFragment = new DynamicImagesFragment();
		Bundle args = new Bundle();
		args.putString(IMAGESPATH, imagePath);
		args.putBoolean(CLICK, isClick);
		dynamicImagesFragment.setArguments(args);
		return dynamicImagesFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		bitmapUtils = new BitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		// Relies on onCreateView having already set images, which holds because onCreateView runs
		// before onActivityCreated. The launcher icon stays shown until loading finishes.
		bitmapUtils.display(images, getArguments().getString(IMAGESPATH));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dynamic_images, container, false);
		images = (PhotoView) rootView.findViewById(R.id.images);
		return rootView;
	}
}
