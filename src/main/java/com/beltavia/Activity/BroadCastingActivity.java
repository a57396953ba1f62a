/*
 * Collects a title, a date, a location and a description for a broadcast and hands them to
 * MainActivity as intent extras. onCreate builds the form and starts loading the location list
 * from the server. The spinner is filled only when that response arrives with status "200", and
 * its selection listener writes locationId, which submit later reads. Tapping the read-only date
 * field opens a picker that writes the date as dd-MM-yyyy. submit checks title, date and
 * description in that order and stops at the first empty one; location is not checked, so
 * locationId can still be null.
 */
package com.beltavia.Activity;

import am.appwise.components.ni.NoInternetDialog;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Model.CountyListModel;
import com.beltavia.R;
import com.beltavia.demo.MainActivity;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BroadCastingActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText etdate,ettitle;
    private Spinner etlocation;
    private EditText etDiscreption;
    /**
     * Set to today's date each time the picker opens, so the picker always starts on the current
     * day, not on the last chosen one.
     */
    private int mYear,mMonth, mDay;
    private int mHour,mMinute;
    private Button Broadcasting_button;
    NoInternetDialog noInternetDialog;
    /**
     * Null until a "200" response arrives; the spinner adapter and selection listener both read
     * this list.
     */
    List<CountyListModel.Data> countries;
    /**
     * Server id of the chosen location as a string, written by the spinner listener; stays null if
     * no selection has fired yet.
     */
    String locationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broad_casting);
        initView();
        // The request is asynchronous, so the form can be filled in and submitted before the
        // location list has loaded.
        selectCountyList();

        noInternetDialog=new NoInternetDialog.Builder(this).build();

    }
    public void back(View v){
        onBackPressed();
    }

    private void initView() {
        ettitle = findViewById(R.id.ettitle);
        etlocation= findViewById(R.id.spnyear);
        etdate = findViewById(R.id.etdate);
        // Removing the key listener and focus makes the field read-only, so the date can only be
        // set through the picker that onClick opens.
        etdate.setKeyListener(null);
        etdate.setCursorVisible(false);
        etdate.setPressed(false);
        etdate.setFocusable(false);
        etDiscreption= findViewById(R.id.etDiscreption);
        Broadcasting_button = findViewById(R.id.Broadcasting_button);
        etdate.setOnClickListener(this);
        Broadcasting_button.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.Broadcasting_button:submit();
                break;
            case R.id.etdate:showTruitonDatePickerDialog();
                break;
        }

    }
    public void showTruitonDatePickerDialog(){
        // The "00" pattern pads day and month to two digits, so 5 becomes "05".
        DecimalFormat mFormatter = new DecimalFormat("00");
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,R.style.DialogTheme,(view,year,month,dayofMonth)->{

            // The picker's month is zero-based, hence the +1. For example, day 7 of month index 2
            // gives "07-03-" followed by the year.
            etdate.setText(mFormatter.format(Double.valueOf(dayofMonth))+"-"+mFormatter.format(Double.valueOf(month+1))+"-"+year);

      },mYear, mMonth, mDay);
        datePickerDialog.show();

    }
    private void submit() {

        // Each check trims first, so a field holding only spaces counts as empty and shows its own
        // toast.
        if (TextUtils.isEmpty(ettitle.getText().toString().trim())) {
            Toast.makeText(this, "Please enter title", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etdate.getText().toString().trim())) {
            Toast.makeText(this, "Please enter date", Toast.LENGTH_SHORT).show();
                return;
        }
        if (TextUtils.isEmpty(etDiscreption.getText().toString().trim())) {
            Toast.makeText(this, "Please enter Discreption ", Toast.LENGTH_SHORT).show();
            return;
        }
        // The extras are read in MainActivity by these keys; "location" is null if the spinner
        // never reported a selection.
        startActivity(new Intent(this, MainActivity.class)
                .putExtra("title",ettitle.getText().toString().trim())
                .putExtra("date", etdate.getText().toString().trim())
                .putExtra("des", etDiscreption.getText().toString().trim())
                .putExtra("location",locationId));


    }

    public void selectCountyList() {
        // Both onResponse and onFailure dismiss this dialog, so it closes whatever the outcome.
        final Dialog dialog = CustomDialog.showProgressDialog(this);
        dialog.show();
        Call<CountyListModel> call = Apis.getAPIService().getCountyList();
        call.enqueue(new Callback<CountyListModel>() {

            @SuppressLint("Assert")
            @Override
            public void onResponse(Call<CountyListModel> call, Response<CountyListModel> response) {
                dialog.dismiss();
                CountyListModel model = response.body();
                if (model != null) {

                    // Any status other than "200" leaves the spinner empty; the progress dialog is
                    // already closed by then.
                    if (model.getStatus().equals("200")) {
                        Log.d("response", "gh" + model.getMessage());
                        countries = model.getData();

                        // The adapter reads countries directly. getItem returns null, so rows
                        // are identified by position or by getItemId, which is the server id.
                        etlocation.setAdapter(new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return countries.size();
                            }

                            @Override
                            public Object getItem(int position) {
                                return null;
                            }

                            @Override
                            public long getItemId(int position) {
                                return countries.get(position).getId();
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // A new row is inflated on every call and convertView is not
                                // reused.
                                View view = getLayoutInflater().inflate(R.layout.layout_spinner1, null);
                                TextView textview = view.findViewById(R.id.texttt);
                                textview.setText(countries.get(position).getTitle());
                                return view;
                            }
                        });
                        etlocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                Log.d("asdfghjkl", "asdfgnhj"+countries.get(position).getId());
                                // The id passes through a long and back to a string, so an id of
                                // 12 is stored as "12".
                                locationId=String.valueOf(Long.parseLong(String.valueOf(countries.get(position).getId())));
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                // With nothing selected, the first list entry is used as the
                                // location.
                                locationId = String.valueOf(countries.get(0).getId());

                            }
                        });

                    }
                } else {
                    // Reached when the body is null, for example on a non-success HTTP response;
                    // only the message is logged.
                    Log.d("response", "gh" + response.message());
                }
            }


            @Override
            public void onFailure(Call<CountyListModel> call, Throwable t) {
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The no-internet dialog is released together with the activity.
        noInternetDialog.onDestroy();
    }
}
