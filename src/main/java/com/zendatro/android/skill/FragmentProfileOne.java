/*
 * Shows and edits the first page of the user's profile: first and last name, birth date, degree,
 * major, university, an optional invite code and an avatar photo. onCreateView builds the view
 * once, wires the listeners, fetches the degree list for a selection dialog and fills the fields
 * from the cached user in PV.home.data.user through loaduserprofile. Pressing next checks the two
 * name fields, fires a device registration call and a profile update, and on success stores the
 * returned user and opens FragmentProfileTow. The avatar goes from camera or gallery to a crop
 * activity and then an upload, with onActivityResult chaining these steps by request codes 100,
 * 200 and 300 and sharing image files in external storage.
 */
package com.zendatro.android.skill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zendatro.android.skill.Adapters.EducationAdapter;
import com.zendatro.android.skill.Classes.GalleryUtil;
import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.CustomSpinnerDialog;
import com.zendatro.android.skill.CustomView.PersianButton;
import com.zendatro.android.skill.CustomView.PersianEditedText;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.entities.EducationEntity;
import com.zendatro.android.skill.entities.EducationListEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.interfaces.OnDialogAnswer;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;
import com.zendatro.android.skill.restZendatro.ZendatroApiClient;
import com.zendatro.android.skill.restZendatro.ZendatroApiInterface;
import com.zendatro.android.skill.restZendatro.EntitiesZendatro.RegisterUserEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity and prefManager fields used throughout are inherited, not declared here; the
 * activity must provide isNewRegistered and fm.
 */
public class FragmentProfileOne extends BaseFragment {
    /**
     * Cached root view, kept across onCreateView calls so that returning through the back stack
     * reuses the filled form instead of rebuilding it and fetching the data again.
     */
    View view;
    ListView lstEdication;
    PersianButton getEducation;
    EducationAdapter adapter;
    ArrayList<EducationEntity> resultsEntity;
    PersianEditedText textTrainingCourse, textName, textFamily, textUnivercity, inviteCode;
    PersianTextview textAge;
    /**
     * Snapshots read from the form when next is pressed; age is also written by the date picker
     * and holds a Gregorian date string, not the displayed text.
     */
    String name, family, age, trainingCourse, uni;
    CircleImageView avatar;
    Button next;
    ImageView back;
    FrameLayout frameLayout;
    AlertDialog.Builder builder;
    View viewDialog;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything inside runs only on the first call, so listeners are attached and the degree
        // list is requested once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_profile_1, container, false);
            avatar = (CircleImageView) view.findViewById(R.id.avatar);
            textName = (PersianEditedText) view.findViewById(R.id.name_user);
            textFamily = (PersianEditedText) view.findViewById(R.id.family);
            textAge = (PersianTextview) view.findViewById(R.id.age);
            inviteCode = (PersianEditedText) view.findViewById(R.id.inviteCode);
            getEducation = (PersianButton) view.findViewById(R.id.get_education);
            textTrainingCourse = (PersianEditedText) view.findViewById(R.id.training_course);
            textUnivercity = (PersianEditedText) view.findViewById(R.id.univercity);
            next = (Button) view.findViewById(R.id.btn_next1);
            frameLayout = (FrameLayout) getActivity().findViewById(R.id.fragment_container);
            resultsEntity = new ArrayList<>();
            builder = new AlertDialog.Builder(getActivity());
            viewDialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_education, null);
            builder.setView(viewDialog);
            // The degree dialog is built once and captured as final, so the list item listener and
            // the button listener share the same instance.
            final android.app.AlertDialog dialog = builder.create();
            lstEdication = (ListView) viewDialog.findViewById(R.id.lst_get_education);
            adapter = new EducationAdapter(activity);
            lstEdication.setAdapter(adapter);

            // The invite code field keeps its layout visibility unless the hosting activity
            // reports a new registration; the same check decides whether the code is sent.
            if (activity.isNewRegistered())
            {
                inviteCode.setVisibility(View.VISIBLE);
            }

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The temp folder is created up front because the crop step later writes
                    // temp/temp1.jpg inside it.
                    File folder = new File(Environment.getExternalStorageDirectory() + "/temp/");
                    folder.mkdirs();

                    CustomSpinnerDialog customSpinnerDialog = new CustomSpinnerDialog();

                    ArrayList<String> modes = new ArrayList<>();
                    modes.add("دوربین");
                    modes.add("گالری");

                    customSpinnerDialog.Show(activity, modes, new OnDialogAnswer() {
                        @Override
                        public void onAnswer(int which, String msg, Object extra) {
                            // which is the index of the chosen option: 0 is the first entry, the
                            // camera, and 1 is the gallery; any other value does nothing.
                            switch (which) {
                                case 0:
                                    // The camera writes its full-size photo to temp.jpg through a
                                    // FileProvider URI whose authority is the package name plus
                                    // .provider; request code 200 lets onActivityResult pick it up
                                    // for cropping.
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File file = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                                    Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
                                    activity.getApplicationContext().grantUriPermission(activity.getApplication().getPackageName(), photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    startActivityForResult(cameraIntent, 200);
                                    break;
                                case 1:
                                    // GalleryUtil is started for a single image and its result is
                                    // read under request code 100, where the path comes from the
                                    // picturePath extra.
                                    Intent i = new Intent(activity, GalleryUtil.class);
                                    i.putExtra("multiple", false);
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivityForResult(i, 100);
                                    break;
                            }
                        }
                    });
                }
            });

            lstEdication.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EducationEntity educationEntity = (EducationEntity) parent.getItemAtPosition(position);
                    // The button's tag carries the selected degree id, which next sends with the
                    // profile update, while its text shows the degree name.
                    getEducation.setTag(educationEntity.id);
                    getEducation.setText(educationEntity.getDegree());
                    dialog.dismiss();

                }
            });


            getEducation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.show();

                }
            });

            textAge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // init starts at the current date and serves as the picker's initial value; it
                    // is updated again on selection to produce the displayed short date.
                    final com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar init = new com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar();

                    // Birthdate is expected as a date, a T, then a time: 1995-03-21T00:00:00
                    // splits into 1995, 03 and 21, set as year, zero-based month 2 and day. With
                    // one T but a date part not in three pieces, init keeps today; only a missing
                    // or repeated T falls back to Persian 1374/1/1.
                    String[] explode = PV.getString(PV.home.data.user.birthdate).split("T");
                    if (explode.length==2){
                        String[] d = explode[0].split("-");
                        if (d.length==3){

                        PersianCalendar persianCalendar = new PersianCalendar();
                        persianCalendar.set(Integer.parseInt(d[0]),Integer.parseInt(d[1]) - 1,Integer.parseInt(d[2]));

                        // getPersianMonth is treated as one-based, so one is subtracted before
                        // passing it to setPersianDate, which takes a zero-based month just like
                        // the fallback's 1 - 1.
                        init.setPersianDate(persianCalendar.getPersianYear(), persianCalendar.getPersianMonth() - 1,
                                persianCalendar.getPersianDay());
                        }

                    }else {
                        init.setPersianDate(1374, 1 - 1,
                                1);
                    }

                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                            // monthOfYear from the picker is zero-based, so it goes straight into
                            // setPersianDate but gets plus one for the Jalali converter, which
                            // takes a one-based month.
                            init.setPersianDate(year, monthOfYear, dayOfMonth);
                            com.zendatro.android.skill.Calendar.PersianCalendar pCalendar = new com.zendatro.android.skill.Calendar.PersianCalendar();
                            pCalendar.setPersainCalendarWithJalali(year, monthOfYear + 1, dayOfMonth);
                            // The Gregorian equivalent is formatted with a fixed midnight time, so
                            // 21 March 1995 becomes 1995-03-21 00:00; that string goes into the
                            // tag and is what next sends, while the text shows only the Persian
                            // short date.
                            SimpleDateFormat mdformat = new SimpleDateFormat(
                                    "yyyy-MM-dd 00:00", Locale.US);
                            age = mdformat.format(pCalendar.getGregorianCalendar()
                                    .getTimeInMillis());
                            textAge.setText(init.getPersianShortDate());
                            textAge.setTag(age);
                        }
                    },
                            init.getPersianYear(),
                            init.getPersianMonth() - 1,
                            init.getPersianDay()
                    );
                    // Limits the selectable Persian years to 1336 through 1436.
                    datePickerDialog.setYearRange(1336, 1436);
                    datePickerDialog.show(activity.getFragmentManager(), "DatePickerDialog");

                }
            });

            // Degree options load asynchronously, so the dialog list stays empty until this
            // succeeds; a failure only shows a toast, and any exception from showing it is
            // swallowed.
            new RemoteInteractor<EducationListEntity>().getEducation(new IRemoteCallback<EducationListEntity>() {
                @Override
                public void onRemoteSuccess(EducationListEntity educationEntity) {
                    resultsEntity.clear();
                    resultsEntity.addAll(educationEntity.results);
                    adapter.addItems(educationEntity.results);
                }

                @Override
                public void onRemoteFailure(String msg, int mError) {
                    try {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                    }
                }
            });

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    name = String.valueOf(textName.getText());
                    family = String.valueOf(textFamily.getText());
                    // age stays null when no birthdate was loaded or picked, and it is passed as
                    // null to the update.
                    age = textAge.getTag() == null ? null : String.valueOf(textAge.getTag());
                    trainingCourse = String.valueOf(textTrainingCourse.getText());
                    uni = String.valueOf(textUnivercity.getText());

                    // Only name and family are required; the other text fields may be sent as
                    // empty strings.
                    if (!(name.isEmpty()) && !(family.isEmpty())) {
                        Loading.show(activity);

                        // The device registration request runs alongside the profile update and
                        // its outcome is ignored; moving on depends only on updateProfile.
                        callRegisterService(name,family,PV.home.data.user.username);
                        String inviteCodeText = null;
                        if (activity.isNewRegistered()&&inviteCode.getText().length()>0){
                            inviteCodeText = inviteCode.getText().toString();
                        }
                        // The degree id comes from the button tag: a picked id, the profile's
                        // degree id, or -1 when the profile had none.
                        new RemoteInteractor<UserDetailEntity>().updateProfile(name, family, age, null, null, null,
                                getEducation.getTag().toString(), trainingCourse, uni, null, null,
                                null, null, null,
                                null , inviteCodeText, new IRemoteCallback<UserDetailEntity>() {
                            @Override
                            public void onRemoteSuccess(UserDetailEntity result) {
                                // The returned user replaces the shared cached user in
                                // PV.home.data, then prefManager.setHome is called and the second
                                // profile page opens; the loading overlay is dismissed on both
                                // outcomes.
                                Loading.dismiss();
                                PV.home.data.user = result;
                                prefManager.setHome();
                                loadNextPage();
                            }

                            @Override
                            public void onRemoteFailure(String msg, int mError) {
                                Loading.dismiss();
                                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        Toast.makeText(getContext(), "لطفا اطلاعات الزامی را وارد کنید", Toast.LENGTH_LONG).show();
                    }
                }
            });
            loaduserprofile();
        }


        return view;

    }

    /**
     * Sends device details to the registration endpoint: ANDROID_ID as the device id, the SDK
     * level as text (28 becomes "28"), device and model names, and the app and bundle numbers from
     * PV. Both callbacks are empty, so neither success nor failure affects the form.
     */
    private void callRegisterService(String name,String last,String mobile){

        String zendatroId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String deviceModel = Build.MODEL; // Device model
        String deviceName = Build.DEVICE;

        int version = Build.VERSION.SDK_INT;
        String versionRelease = String.valueOf(version);

        ZendatroApiInterface zendatroApiInterface = ZendatroApiClient.getClient().create(ZendatroApiInterface.class);
        Call<RegisterUserEntity> call1 = zendatroApiInterface.registerUser(PV.versionNumber, PV.bundleNumber, "com.zendatro.android.skill",
                zendatroId, mobile, name,last ,deviceName,versionRelease,deviceModel);
        call1.enqueue(new Callback<RegisterUserEntity>() {
            @Override
            public void onResponse(Call<RegisterUserEntity> call, Response<RegisterUserEntity> response) {

            }

            @Override
            public void onFailure(Call<RegisterUserEntity> call, Throwable t) {
            }
        });

    }

    /**
     * Fills the form from the cached user. The whole body sits in one try block, so an exception
     * at any step leaves the later fields unfilled and is not shown to the user.
     */
    private void loaduserprofile() {
        try {
            UserDetailEntity resultsDetailEntity = PV.home.data.user;
            textName.setText(PV.getString(resultsDetailEntity.first_name));
            textFamily.setText(PV.getString(resultsDetailEntity.last_name));

            String[] explode = PV.getString(resultsDetailEntity.birthdate).split("T");
            if (explode.length==2){
                String[] d = explode[0].split("-");
                if (d.length==3){

                    PersianCalendar persianCalendar = new PersianCalendar();
                    persianCalendar.set(Integer.parseInt(d[0]),Integer.parseInt(d[1]) - 1,Integer.parseInt(d[2]));

                    textAge.setText(persianCalendar.getPersianShortDate());
                    // The tag keeps the raw server birthdate, so an unchanged date is resent in
                    // its original form rather than in the picker's format.
                    textAge.setTag(PV.getString(resultsDetailEntity.birthdate));
                }
            }


            textTrainingCourse.setText(PV.getString(resultsDetailEntity.major));
            textUnivercity.setText(PV.getString(resultsDetailEntity.university));
            // Without a degree the tag is set to -1, which is what the update sends until the user
            // picks one.
            if (resultsDetailEntity.degree != null) {
                getEducation.setTag(resultsDetailEntity.degree.id);
                getEducation.setText(PV.getString(resultsDetailEntity.degree.degree));
            } else {
                getEducation.setTag("-1");
            }

            // Glide shows the placeholder drawable while the avatar URL loads.
            RequestOptions myOptions = new RequestOptions()
                    .placeholder(R.drawable.placeholder);

            Glide.with(this)
                    .setDefaultRequestOptions(myOptions)
                    .load(resultsDetailEntity.avatar)
                    .into(avatar);
        } catch (Exception e) {
        }
    }

    /**
     * Chains the avatar flow by request code: 100 (gallery) and 200 (camera) both launch a square
     * crop into temp/temp1.jpg under code 300, and 300 uploads that file. Cancelled results start
     * nothing, and every result is passed to the superclass at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        //gallery
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            // The crop activity is addressed by its action string; its source is a FileProvider
            // URI for the picked file.
            Intent intent = new Intent("com.android.camera.action.CROP");
            String picturePath = data.getStringExtra("picturePath");

            File file = new File(picturePath);
            intent.setDataAndType(FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider", file), "image/*");
            File file1 = new File(Environment.getExternalStorageDirectory() + "/temp/temp1.jpg");
            // An earlier crop output is deleted first, so the only temp1.jpg present afterwards is
            // the one this crop writes.
            if (file1.exists()) {
                try {
                    file1.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Uri destination = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider", file1);
            intent.putExtra("output", destination);
            // Every activity that can handle the crop intent gets read and write access to the
            // destination URI, because the package that will handle it is not known in advance.
            List<ResolveInfo> resInfoList = activity.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, destination,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Requests a 1:1 crop scaled to 200 by 200 pixels.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("aspectY", 1);
            startActivityForResult(
                    intent, 300);

        }//camera
        else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {

            // Same crop setup as the gallery branch, except the source is the camera's temp.jpg.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            File file1 = new File(Environment.getExternalStorageDirectory() + "/temp/temp1.jpg");
            File file = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
            intent.setDataAndType(FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider", file), "image/*");

            if (file1.exists()) {
                try {
                    file1.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Uri destination = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider", file1);
            intent.putExtra("output", destination);
            List<ResolveInfo> resInfoList = activity.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, destination,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("aspectY", 1);
            startActivityForResult(
                    intent, 300);
        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            // The cropped file's path is wrapped in a Uri without a scheme; editProfileAvatar
            // turns it straight back into a file path.
            Uri myuri = Uri.parse(Environment.getExternalStorageDirectory() + "/temp/temp1.jpg");
            editProfileAvatar(myuri);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the cropped avatar as a multipart field named avatar with a JPEG media type. The
     * file name is ten random capital letters, each from A through Y since nextInt(25) yields 0 to
     * 24, e.g. KQBMTAXWDE.jpg. The request goes to the user's url_update address. On success the
     * cached user is replaced, prefManager.setHome is called, and the local cropped file is
     * decoded into the avatar view, so the new image shows without loading it from the server.
     */
    private void editProfileAvatar(Uri uri) {
        File photo = new File(String.valueOf(uri));
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/jpeg"), photo);
        String name = "";
        Random rand = new Random();
        for (int i = 0; i < 10; i++) {
            name += (char) ('A' + rand.nextInt(25));
        }
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("avatar", name + ".jpg", requestFile);
        Loading.show(activity);
        new RemoteInteractor<UserDetailEntity>().updateAvatar(PV.home.data.user.url_update,
                body, new IRemoteCallback<UserDetailEntity>() {
                    @Override
                    public void onRemoteSuccess(UserDetailEntity result) {
                        Loading.dismiss();
                        PV.home.data.user = result;
                        prefManager.setHome();
                        Bitmap myBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temp/temp1.jpg");
                        avatar.setImageBitmap(myBitmap);
                        Toast.makeText(activity, "تصویر پروفایل ویرایش شد", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onRemoteFailure(String msg, int mError) {
                        // A failed upload keeps the previous avatar on screen and only reports the
                        // error before closing the loading overlay.
                        Toast.makeText(activity, "خطا در ثبت تصویر", Toast.LENGTH_LONG).show();
                        Loading.dismiss();
                    }
                });
    }

    /**
     * Replaces the container with the second profile page and adds the transaction to the back
     * stack, so pressing back returns to this fragment, whose cached view still holds the entered
     * data.
     */
    private void loadNextPage() {

        BaseFragment nextFragment = FragmentProfileTow.getInstance("");
        FragmentTransaction transaction = activity.fm.beginTransaction();
        transaction.replace(R.id.fragment_container, nextFragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

}
