/*
 * Shows a success or error panel chosen by the result extra. Both buttons set the closed flag to 1
 * through Utils, pass the podname extra on, open MainActivity and finish this screen.
 */
package com.draleno.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import utils.Utils;

public class ResultActivity extends AppCompatActivity {
    LinearLayout successResultLl,errorResultLl;
    Button continueBtn,newChatBtn;
    String podname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        successResultLl=(LinearLayout)findViewById(R.id.successResultLl);
        continueBtn=(Button)findViewById(R.id.continueBtn);
        newChatBtn=(Button)findViewById(R.id.newChatBtn);
        errorResultLl=(LinearLayout)findViewById(R.id.errorResultLl);

        // getStringExtra returns null when the extra is absent, so callers must send result;
        // values other than error or success leave both panels as the layout inflated them.
        String result=getIntent().getStringExtra("result");
        podname=getIntent().getStringExtra("podname");

        if(result.equals("error")){
            errorResultLl.setVisibility(View.VISIBLE);
            successResultLl.setVisibility(View.GONE);
        }
        else if(result.equals("success")){
            errorResultLl.setVisibility(View.GONE);
            successResultLl.setVisibility(View.VISIBLE);
        }
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(ResultActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK ends every activity in the task, so MainActivity starts
                // alone, whereas newChatBtn leaves the back stack in place.
                myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Utils.setData(ResultActivity.this,"closed","1");
                myintent.putExtra("podname",podname);
                startActivity(myintent);
                finish();
            }
        });
        newChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(ResultActivity.this, MainActivity.class);
                Utils.setData(ResultActivity.this,"closed","1");
                myintent.putExtra("podname",podname);
                startActivity(myintent);
                finish();
            }
        });
    }
}
