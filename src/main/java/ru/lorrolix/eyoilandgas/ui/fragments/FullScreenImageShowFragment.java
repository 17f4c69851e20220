/*
 * Shows one image full-screen in a zoomable TouchImageView. onAttach reads the URL from the
 * "IMAGE_URL" argument, onViewCreated shows a placeholder, and Glide replaces the placeholder when
 * the image is ready. Tapping the image calls the host's onBackPressed to leave the screen.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.ui.views.TouchImageView;

public class FullScreenImageShowFragment extends Fragment {

    private static final String LOG_TAG = FullScreenImageShowFragment.class.getSimpleName();

    private String imageUrl;
    private TouchImageView imageView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Without arguments, imageUrl stays null and is passed to Glide unchanged.
        Bundle bundle = getArguments();

        if (bundle != null) {
            imageUrl = bundle.getString("IMAGE_URL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_sceen_image_show, container, false);

        imageView = (TouchImageView) view.findViewById(R.id.fullImageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The placeholder is set first, so something is visible while loading. onResourceReady
        // replaces it only once a drawable has arrived.
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.publication_image_cap));
        // The custom ViewTarget sets the drawable directly and ignores the GlideAnimation.
        Glide.with(getActivity()).load(imageUrl).into(new ViewTarget<TouchImageView, GlideDrawable>(imageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                this.view.setImageDrawable(resource);
            }
        });
    }
}
