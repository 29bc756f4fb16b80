/*
 * Builds and runs the driver profile screen inside the navigation host. onCreateView binds the
 * views and fills them from the user and status objects saved on the device. It then calls
 * refreshProfile, whose listeners save fresh copies and redisplay them through showStatus and the
 * text fields. The avatar is loaded from a file path kept in shared preferences, or is downloaded
 * with OkHttp and written to a file whose path is then stored; a newly chosen photo passes through
 * startActivityForResult into onActivityResult, which uploads it and stores its path. The exit
 * icon may first deregister the device, then calls logout, which removes the stored session keys
 * and returns to the login activity.
 */
package co.zalretra.hamloodriver.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.LoginActivity;
import co.zalretra.hamloodriver.socket.SocketManager;
import co.zalretra.hamloodriver.model.StatusResponseBean;
import co.zalretra.hamloodriver.model.UserBean;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.widget.CircularProgress;
import co.zalretra.hamloodriver.widget.HTextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

/**
 * Shows the signed-in driver's name, contact details, rating, credit, commission and avatar.
 * Cached values are shown first and then replaced by the server's. The right action bar icon logs
 * out, and two links open the credit and accounts screens.
 */
public class ProfileFragment extends NavigationFragment {
    /**
     * View references set in onCreateView; the click listeners and network callbacks below write
     * to them, so none of them may be used before onCreateView has run.
     */
    private ImageView rateImage;
    private HTextView rateText;
    private HTextView nameText;
    private HTextView emailText;
    private HTextView mobileText;
    private HTextView creditText;
    private HTextView addCreditText;
    private HTextView commissionText;
    private HTextView accountsText;

    /**
     * Hidden when the view is created and shown only while the device is being deleted on logout
     * or an avatar upload is running; the profile error handler also hides it.
     */
    private CircularProgress progressBar;
    private CircleImageView avatarImage;

    /**
     * Sets the same title, icons and exit handler that onCreateView sets, so the shared action bar
     * shows this screen's state again each time the fragment resumes, for example after coming
     * back from the pushed credit or accounts screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        setActionbarTitle(getString(R.string.profile));
        setLeftIcon(R.drawable.profile2);
        setRightIcon(R.drawable.exit);
        setRightClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View view) {
                                     progressBar.setVisibility(View.VISIBLE);
                                     // A non-empty stored device id sends a deleteDevice request
                                     // first. Success and error both hide the spinner and call
                                     // logout, so the driver is signed out whatever the server
                                     // answers. With no id, logout runs at once and the spinner is
                                     // left for the finishing activity.
                                     if (HamlooApplication.getInstance().getPreferences().getString("PREF_DEVICE_ID", "").length() > 0){
                                         HamlooWebService.getInstance(getContext()).deleteDevice(new Response.Listener() {
                                             @Override
                                             public void onResponse(Object response) {
                                                 progressBar.setVisibility(View.GONE);
                                                 logout();
                                             }
                                         }, new Response.ErrorListener() {
                                             @Override
                                             public void onErrorResponse(VolleyError error) {
                                                 progressBar.setVisibility(View.GONE);
                                                 logout();
                                             }
                                         });
                                     }else{
                                         logout();
                                     }
                                 }
                             }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        rateImage = (ImageView) view.findViewById(R.id.rate_image);
        rateText = (HTextView) view.findViewById(R.id.rate);
        nameText = (HTextView) view.findViewById(R.id.name);
        emailText = (HTextView) view.findViewById(R.id.email);
        mobileText = (HTextView) view.findViewById(R.id.mobile);
        creditText = (HTextView) view.findViewById(R.id.credit);
        commissionText = (HTextView) view.findViewById(R.id.comission);
        addCreditText = (HTextView) view.findViewById(R.id.add_credit);
        accountsText = (HTextView) view.findViewById(R.id.accounts);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        // Starts hidden; only the logout and upload paths make it visible.
        progressBar.setVisibility(View.GONE);
        avatarImage = (CircleImageView) view.findViewById(R.id.avatar);
        rateText.setTypeface(HamlooApplication.getInstance().getBoldTypeface());
        // Tapping the rating icon opens a help dialog that explains each of the five rating
        // levels.
        rateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);

                dialog.setContentView(R.layout.dialog_rate_help);
                dialog.setCancelable(true);
                // The dialog is shown only when the host activity is not finishing, because
                // showing a dialog over an activity that is going away can fail. The window is
                // then sized and centred.
                if (!getActivity().isFinishing())
                    dialog.show();

                // Width comes from AppUtils.getDialogWidth and height wraps the content.
                dialog.getWindow().setLayout(AppUtils.getDialogWidth(getResources()), RelativeLayout.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);

                RelativeLayout rate1Layout = (RelativeLayout) dialog.findViewById(R.id.rate1);
                RelativeLayout rate2Layout = (RelativeLayout) dialog.findViewById(R.id.rate2);
                RelativeLayout rate3Layout = (RelativeLayout) dialog.findViewById(R.id.rate3);
                RelativeLayout rate4Layout = (RelativeLayout) dialog.findViewById(R.id.rate4);
                RelativeLayout rate5Layout = (RelativeLayout) dialog.findViewById(R.id.rate5);

                final ImageView helpImage = (ImageView) dialog.findViewById(R.id.help_image);
                final TextView helpRateText = (TextView) dialog.findViewById(R.id.help_rate);
                final TextView helpDescText = (TextView) dialog.findViewById(R.id.help_desc);
                ImageView exitImage = (ImageView) dialog.findViewById(R.id.exit);

                exitImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The description text is set once and stays the same for all five levels; only
                // the picture and the fraction label change.
                helpDescText.setText(getString(R.string.rate_desc));

                // Each of the five rows puts its own picture into helpImage and its own fraction,
                // "1/5" to "5/5", into helpRateText.
                rate1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpImage.setImageResource(R.drawable.help1);
                        helpRateText.setText("1/5");
                    }
                });
                rate2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpImage.setImageResource(R.drawable.help2);
                        helpRateText.setText("2/5");
                    }
                });
                rate3Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpImage.setImageResource(R.drawable.help3);
                        helpRateText.setText("3/5");
                    }
                });
                rate4Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpImage.setImageResource(R.drawable.help4);
                        helpRateText.setText("4/5");
                    }
                });
                rate5Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpImage.setImageResource(R.drawable.help5);
                        helpRateText.setText("5/5");
                    }
                });
                // Preselects level one so the dialog opens showing help1 and "1/5" rather than
                // empty views.
                rate1Layout.performClick();
            }
        });
        // Fills name, email and mobile from the locally saved user at once. A null result, when
        // nothing has been saved, leaves the layout's text until the profile request answers.
        final UserBean userBean = AppUtils.loadUser();
        if (userBean != null) {
            nameText.setText(userBean.getFirst_name() + " " + userBean.getLast_name());
            emailText.setText(userBean.getEmail());
            emailText.updateStyle();
            mobileText.setText(userBean.getMobile());
        }

        // The cached status fills rating, credit and commission before the network refresh
        // replaces them.
        final StatusResponseBean statusBean = AppUtils.loadStatus();
        if (statusBean != null) {
            showStatus(statusBean);
        }
        // Pushes AddCreditFragment with a boolean "profile" argument set to true, titled with the
        // add_credit string.
        addCreditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("profile", true);
                AddCreditFragment addCreditFragment = new AddCreditFragment();
                addCreditFragment.setArguments(bundle);
                pushFragment(addCreditFragment, getString(R.string.add_credit));
            }
        });
        accountsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushFragment(new AccountsFragment(), getString(R.string.accounts));
            }
        });
        // Called after the cached values are shown, so whichever network answers arrive later
        // overwrite them.
        refreshProfile();

        setActionbarTitle(getString(R.string.profile));
        setLeftIcon(R.drawable.profile2);
        setRightIcon(R.drawable.exit);
        setRightClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View view) {
                                     progressBar.setVisibility(View.VISIBLE);
                                     if (HamlooApplication.getInstance().getPreferences().getString("PREF_DEVICE_ID", "").length() > 0){
                                         HamlooWebService.getInstance(getContext()).deleteDevice(new Response.Listener() {
                                             @Override
                                             public void onResponse(Object response) {
                                                 progressBar.setVisibility(View.GONE);
                                                 logout();
                                             }
                                         }, new Response.ErrorListener() {
                                             @Override
                                             public void onErrorResponse(VolleyError error) {
                                                 progressBar.setVisibility(View.GONE);
                                                 logout();
                                             }
                                         });
                                     }else{
                                         logout();
                                     }
                                 }
                             }
        );
        // The left icon is given a listener that does nothing when tapped.
        setLeftClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View view) {
                                  }
                              }
        );
        getActionbar().setShadowVisible(true);

        // An empty stored path, the default, means no avatar file is known yet; logout removes
        // this key, so the avatar is downloaded again after the next login.
        final String avatarPath = HamlooApplication.getInstance().getPreferences().getString("PREF_AVATAR", "");
        if (avatarPath.length() > 0) {
            // Load errors are only printed, and the avatar view keeps its layout image.
            try {
                Picasso.with(getActivity()).load(new File(avatarPath)).into(avatarImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No cached avatar yet: download it and store it locally
            final String token = HamlooApplication.getInstance().getPreferences().getString("PREF_TOKEN", "");

            final OkHttpClient client = new OkHttpClient();

            // The stored token is sent as a Bearer authorization header; an empty token still
            // sends the header with nothing after "Bearer ".
            final Request.Builder builder = new Request.Builder()
                    .url("https://driver-service.example/api/v1.1/users/avatar")
                    .addHeader("Authorization", "Bearer " + token);

            // enqueue returns at once and OkHttp calls the callback on a background thread, which
            // is why the image is set through runOnUiThread below.
            client.newCall(builder.build()).enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                    // The file is written completely before its path is saved, so PREF_AVATAR
                    // never points at a file that has not been written. A detached fragment, with
                    // a null activity, skips saving altogether.
                    if (response.isSuccessful() && getActivity() != null) {
                        AppUtils.logLong("onResponse success");
                        final File avatar = AppUtils.createImageFile();
                        AppUtils.saveStreamToFile(getActivity(), response.body().byteStream(), avatar);
                        SharedPreferences.Editor editor = HamlooApplication.getInstance().getPreferences().edit();
                        editor.putString("PREF_AVATAR", avatar.getAbsolutePath());
                        editor.apply();
                        // Checked again because the fragment can be detached while the file is
                        // being written on this background thread.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Picasso.with(getActivity()).load(avatar).into(avatarImage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // On a failed status the body is closed here to release the connection; on
                        // success its stream is read into the file by saveStreamToFile.
                        response.body().close();
                    }
                }
            });
        }

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item 0 takes a photo and item 1 picks an image, under the request codes that
                // onActivityResult reads.
                new AlertDialog.Builder(getActivity())
                        .setItems(R.array.avatar_sources, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog item index doubles as the request code: 0 starts the
                                // camera and any other index starts a gallery pick, matching the
                                // branches in onActivityResult.
                                startActivityForResult(which == 0 ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                        : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), which);
                            }
                        })
                        .show();
            }
        });
        setToolbarListener(null);

        return view;
    }

    /**
     * Removes each session key by name, so preferences not listed here survive; apply writes them
     * in the background. It then opens LoginActivity, finishes the host activity and stops the
     * socket service. It dereferences getActivity(), so it must only run while the fragment is
     * attached.
     */
    private void logout(){
        SharedPreferences.Editor editor = HamlooApplication.getInstance().getPreferences().edit();
        editor.remove("PREF_LOGGED_IN");
        editor.remove("PREF_TOKEN");
        editor.remove("PREF_USER");
        editor.remove("PREF_DEVICE_ID");
        editor.remove("PREF_ONESIGNAL_TOKEN");
        editor.remove("PREF_STATUS");
        editor.remove("PREF_LAST_KNOWN_LOCATION_LAT");
        editor.remove("PREF_LAST_KNOWN_LOCATION_LON");
        editor.remove("PREF_AVATAR");
        editor.remove("PREF_LOCAL_ORDERS");
        editor.apply();
        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
        SocketManager.getInstance(getContext()).stopService();
    }

    /**
     * Sends two independent requests, one for status and one for profile; they can answer in
     * either order, and each listener updates only its own views.
     */
    private void refreshProfile() {
        HamlooWebService.getInstance(getContext()).getStatus(new Response.Listener<StatusResponseBean>() {
                                                                 @Override
                                                                 public void onResponse(StatusResponseBean response) {
                                                                     onStatusLoaded(response);
                                                                 }

                                                                 // Saves the status before showing it, so the cache
                                                                 // read on the next onCreateView matches what is on
                                                                 // screen.
                                                                 public void onStatusLoaded(StatusResponseBean statusResponseBean) {
                                                                     AppUtils.saveStatus(statusResponseBean);
                                                                     showStatus(statusResponseBean);
                                                                 }
                                                             }, new Response.ErrorListener() {
                                                                 @Override
                                                                 public void onErrorResponse(VolleyError error) {
                                                                     // A fragment left before the answer came does
                                                                     // nothing with it.
                                                                     if (!isAdded()) {
                                                                         return;
                                                                     }
                                                                     // Only a 401 answer reacts, by opening LoginActivity
                                                                     // and finishing the host; any other error, or one
                                                                     // without a network response, is ignored and the
                                                                     // cached values stay on screen.
                                                                     if (error.networkResponse != null) {
                                                                         if (error.networkResponse.statusCode == 401) {
                                                                             startActivity(new Intent(getActivity(), LoginActivity.class));
                                                                             getActivity().finish();
                                                                         }
                                                                     }
                                                                 }
                                                             }
        );

        HamlooWebService.getInstance(getContext()).getProfile(new Response.Listener<UserBean>() {
                                                                  @Override
                                                                  public void onResponse(UserBean response) {
                                                                      onUserLoaded(response);
                                                                  }

                                                                  public void onUserLoaded(UserBean userBean) {
                                                                      // A null user leaves the cached values and the saved
                                                                      // copy unchanged.
                                                                      if (userBean != null) {
                                                                          AppUtils.saveUser(userBean);
                                                                          nameText.setText(userBean.getFirst_name() + " " + userBean.getLast_name());
                                                                          emailText.setText(userBean.getEmail());
                                                                          emailText.updateStyle();
                                                                          mobileText.setText(userBean.getMobile());
                                                                      }
                                                                  }
                                                              }, new Response.ErrorListener() {
                                                                  @Override
                                                                  public void onErrorResponse(VolleyError error) {
                                                                      if (!isAdded()) {
                                                                          return;
                                                                      }
                                                                      // Hides the spinner and then, like the status
                                                                      // request, sends a 401 answer to the login screen.
                                                                      progressBar.setVisibility(View.GONE);
                                                                      if (error.networkResponse != null) {
                                                                          if (error.networkResponse.statusCode == 401) {
                                                                              startActivity(new Intent(getActivity(), LoginActivity.class));
                                                                              getActivity().finish();
                                                                          }
                                                                      }
                                                                  }
                                                              }
        );
    }

    /**
     * Maps the rating onto five picture and label steps by its upper bound. For example, 0 gives
     * rate0 and "-", 0.4 gives "1/5", 2.3 gives "3/5" and 4.0 gives "4/5". Any value below 0 also
     * gives "1/5", while above 5 no branch matches and the rating views keep what they showed
     * before. Nothing runs while the fragment is detached.
     */
    private void showStatus(StatusResponseBean statusResponseBean) {
        if (getActivity() != null) {

            double rate = statusResponseBean.getRate();
            if (rate == 0) {
                rateImage.setImageResource(R.drawable.rate0);
                rateText.setText("-");
            } else if (rate <= 1) {
                rateImage.setImageResource(R.drawable.rate1);
                rateText.setText("1/5");
            } else  if (rate <= 2) {
                rateImage.setImageResource(R.drawable.rate2);
                rateText.setText("2/5");
            } else if (rate <= 3) {
                        rateImage.setImageResource(R.drawable.rate3);
                        rateText.setText("3/5");
                    }else if (rate <= 4) {
                            rateImage.setImageResource(R.drawable.rate4);
                            rateText.setText("4/5");
                        }else if (rate <= 5) {
                                rateImage.setImageResource(R.drawable.rate5);
                                rateText.setText("5/5");
                            }
            // The credit is turned into a string by concatenation, passed through
            // addThousandSeparators, and followed by a space and the currency string.
            creditText.setText(AppUtils.addThousandSeparators("" + statusResponseBean.getCredit()) + " " + getString(R.string.tooman));
            // The decimal value is truncated rather than rounded, and the percent sign goes in
            // front: 0.125 becomes "%12" and 0.29 "%29".
            String commissionValue = "%" + AppUtils.commissionPercent(statusResponseBean.getCommission());
            commissionText.setText(commissionValue);
        }
    }

    /**
     * The requestCode is the index of the item chosen in the avatar dialog. Any result other than
     * RESULT_OK, cancel included, shows the photo error toast and uploads nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            File file;
            Uri selectedImage = data.getData();
            // Gallery pick: getDataPath turns the returned URI into a file path, and a null path
            // shows the photo error toast and stops.
            if (requestCode == 1) {
                String destination = AppUtils.getDataPath(getActivity(), selectedImage);
                if (destination == null) {
                    AppUtils.showCardToastRes(getActivity(), R.string.error_photo, true);
                    return;
                }
                file = new File(destination);
            } else if (requestCode == 0) {
                // A camera intent started without an output URI returns only a bitmap thumbnail in
                // the "data" extra. It is inserted into the gallery so that a real file path can
                // be read back for the upload.
                Bundle extras = data.getExtras();
                Bitmap imageBitmap = (Bitmap) extras.get("data");
                Uri tempUri = AppUtils.insertBitmapToGallery(getActivity(), imageBitmap);
                String destination = AppUtils.getRealPathFromUri(getActivity(), tempUri);
                if (destination == null) {
                    AppUtils.showCardToastRes(getActivity(), R.string.error_photo, true);
                    return;
                }
                file = new File(destination);
            } else {
                AppUtils.showCardToastRes(getActivity(), R.string.error_photo, true);
                return;
            }
            // A final copy is needed because the anonymous listener below refers to the file.
            final File selectedFile = file;
            progressBar.setVisibility(View.VISIBLE);
            HamlooWebService.getInstance(getContext()).uploadAvatar(file, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            progressBar.setVisibility(View.GONE);
                            // Only after a successful upload is the local path stored as
                            // PREF_AVATAR, so the next onCreateView loads this file directly and
                            // skips the download.
                            SharedPreferences.Editor editor = HamlooApplication.getInstance().getPreferences().edit();
                            editor.putString("PREF_AVATAR", selectedFile.getAbsolutePath());
                            editor.apply();
                            try {
                                Picasso.with(getActivity()).load(selectedFile).into(avatarImage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed upload leaves PREF_AVATAR and the shown avatar unchanged,
                            // and shows the photo error toast followed by the Volley error
                            // details.
                            progressBar.setVisibility(View.GONE);
                            AppUtils.showCardToastRes(getActivity(), R.string.error_photo, true);
                            AppUtils.showVolleyError(getActivity(), error);
                        }
                    }
            );

        } else {
            AppUtils.showCardToastRes(getActivity(), R.string.error_photo, true);
        }
    }
}
