package com.bradebex.pointcompass;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * The app's start screen, and the base class of ActivityAdd, ActivityMap and Billing, which set
 * their own screens after calling super.onCreate.
 */
public class ActivityEna extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getClass() != ActivityEna.class)
            return;
        setContentView(R.layout.activity_ena);

        // The map screens configure their maps only with one of these; nothing else asks for them.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    public void open_add(View view)
    {
        startActivity(new Intent(this, ActivityAdd.class));
    }

    public void open_map(View view)
    {
        startActivity(new Intent(this, ActivityMap.class));
    }

    public void open_convert(View view)
    {
        startActivity(new Intent(this, ActivityConvert.class));
    }

    public void open_billing(View view)
    {
        startActivity(new Intent(this, Billing.class));
    }

    public void my_toast(String msg)
    {
        // Shows msg in the toast_view layout instead of the default toast look. ActivityAdd and
        // ActivityMap show their messages through it.
        View layout = getLayoutInflater().inflate(R.layout.toast_view, findViewById(R.id.custom_toast));
        TextView toast_txt = layout.findViewById(R.id.toast_txt);
        toast_txt.setText(msg);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
