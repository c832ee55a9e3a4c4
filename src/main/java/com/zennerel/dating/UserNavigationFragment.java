/*
 * Tab bar on the user screen with chat, gifts, photos and details buttons plus a photo counter.
 * UserActivity finds it in onPostCreate, binds the profile and the click listeners, and calls
 * selectTab each time showTab switches content. Each button click calls back into the hosting
 * UserActivity's showTab, guarded by the activity's shared busy flag. onCreateView must have run
 * before any of these calls, since they use the button fields.
 */
package com.zennerel.dating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennerel.dating.UserActivity.Screen;

import app.attrs.ActionClickListener;
import api.model.UserProfile;
import util.ViewFinder;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserNavigationFragment extends Fragment {
    
    private TextView photosCountView;
    private Button chatButton;
    private Button giftsButton;
    private Button photosButton;
    private Button infoButton;

    public void bindProfile(UserProfile user) { 
        setPhotoCount(user.getPhotosCount());
    }

    /**
     * Each listener is an ActionClickListener sharing the given busy flag, so all four tab buttons
     * go through the same guard.
     */
    public void bindListeners(UserProfile user, final AtomicBoolean busy) {
        chatButton.setOnClickListener(new ActionClickListener(busy) {

            @Override
            public void onGuardedClick(View v) { 
                ((UserActivity) getActivity()).showTab(Screen.CHAT);
            }
        });        

        giftsButton.setOnClickListener(new ActionClickListener(busy) {

            @Override
            public void onGuardedClick(View v) { 
                ((UserActivity) getActivity()).showTab(Screen.GIVE_GIFT);
            }
        });

        // The photos button gets a listener only when a profile is given.
        if (user != null) {
            photosButton.setOnClickListener(new ActionClickListener(busy) {

                @Override
                public void onGuardedClick(View v) { 
                    ((UserActivity) getActivity()).showTab(Screen.PHOTOS);
                }
            });
        }

        infoButton.setOnClickListener(new ActionClickListener(busy) {

            @Override
            public void onGuardedClick(View v) { 
                ((UserActivity) getActivity()).showTab(Screen.DETAILS);
            }
        });
    }

    /**
     * First resets all four buttons to enabled and unselected, then disables and selects the
     * current one, so tapping the open tab does nothing. PHOTO_FULL matches no case and leaves all
     * four enabled with none selected.
     */
    public void selectTab(Screen screen) {
        chatButton.setEnabled(true);
        giftsButton.setEnabled(true);
        photosButton.setEnabled(true);
        infoButton.setEnabled(true);
        chatButton.setSelected(false);
        giftsButton.setSelected(false);
        photosButton.setSelected(false);
        infoButton.setSelected(false);

        switch (screen) {
            case CHAT:
                chatButton.setEnabled(false);
                chatButton.setSelected(true);
                break;
            case GIVE_GIFT:
                giftsButton.setEnabled(false);
                giftsButton.setSelected(true);
                break;
            case PHOTOS:
                photosButton.setEnabled(false);
                photosButton.setSelected(true);
                break;
            case DETAILS:
                infoButton.setEnabled(false);
                infoButton.setSelected(true);
                break;
        }
    }

    public void setPhotoCount(int count) {   
        BaseActivity.setCounterText(photosCountView, count);     

        // Only a positive count enables the photos button; zero or a negative count disables it.
        if (count > 0) {
            photosButton.setEnabled(true);
        } else {
            photosButton.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_navigation_panel, container, false);

        chatButton = ViewFinder.find(view, R.id.chat_btn);
        giftsButton = ViewFinder.find(view, R.id.gifts_btn);
        photosButton = ViewFinder.find(view, R.id.photos_btn);
        infoButton = ViewFinder.find(view, R.id.info_btn);
        photosCountView = ViewFinder.find(view, R.id.num_photos);

        return view;
    }

}
