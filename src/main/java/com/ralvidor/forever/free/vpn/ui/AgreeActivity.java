/*
 * Shows an agreement screen whose privacy sentence holds two tappable links, and lets the user
 * accept or quit. onCreate inflates the layout and builds the linked text. Each link is a
 * TextClick that opens a web page through an ACTION_VIEW intent. Accepting saves a flag and
 * replaces this screen with MainActivity.
 */
package com.ralvidor.forever.free.vpn.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralvidor.forever.free.vpn.R;
import com.ralvidor.forever.free.vpn.base.BaseActivity;
import com.ralvidor.forever.free.vpn.util.SPUtil;

public class AgreeActivity extends BaseActivity {
    private TextView privacyTv;

    @Override
    protected void SwitchLang() {
    }

    /**
     * Stores 1 under key.has_accept_continue before leaving, so later reads of that key see that
     * the user accepted.
     */
    public void doAccept(View view){
        SPUtil.putInt("key.has_accept_continue",1);
        Log.e("accept","set has_accept_continue 1");
        toHome();
    }
    public void doExit(View view){
        // Ends the whole process with status 0 rather than only finishing this activity.
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        privacyTv=findViewById(R.id.tv_privacy);
        setPrivacyText();
    }
    void setPrivacyText(){
        String fullText = "For more information,Please read our Privacy and Terms";
        SpannableStringBuilder spanBuilder =new SpannableStringBuilder(fullText);
        ClickableSpan termsClick = new TextClick(1);
        // Offsets are hard-coded indexes into fullText with an exclusive end. The text is 54
        // characters long, so 48 to 54 runs to the end and covers the space plus the word Terms.
        // The range 37 to 44 below covers exactly Privacy. Any change to the sentence means
        // recounting both ranges.
        spanBuilder.setSpan(termsClick, 48, 54, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan privacyClick = new TextClick(0);
        spanBuilder.setSpan(privacyClick, 37, 44, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        privacyTv.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTv.setText(spanBuilder);
    }

    /**
     * clickType chooses the page: 0 opens the privacy page and any other value opens the terms
     * page.
     */
    private class TextClick extends ClickableSpan {
        private int clickType;
        public TextClick(int type){
            clickType = type;
        }

        @Override
        public void onClick(View widget) {
            Log.e("AA","click type:"+clickType);
            if(clickType==0){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("https://www.sample-host.example/privacy.html");
                intent.setData(uri);
                startActivity(intent);
            }else{
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("https://www.sample-host.example/terms.html");
                intent.setData(uri);
                startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // 替换文字的颜色
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(true);
        }
    }
    /**
     * finish() after startActivity takes this screen off the back stack, so Back from MainActivity
     * does not return here.
     */
    private void toHome(){
        Intent intent = new Intent();
        intent.setClass(AgreeActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
