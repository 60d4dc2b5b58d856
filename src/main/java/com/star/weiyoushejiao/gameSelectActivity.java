package com.star.weiyoushejiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.selrivo.base.MyBaseActivity;

public class gameSelectActivity extends MyBaseActivity implements View.OnClickListener {
    ImageView ivCheckMale0, ivCheckMale1,ivCheckMale2,ivCheckMale3;
    private int gameOption = -1;

    public static int gameOption_saolei=0;
    public static int gameOption_jielong=1;
    public static int gameOption_fuli=2;
    public static int gameOption_nn=3;

    public static String[] strGameOption =new String[]{
            "扫雷",
            "接龙",
            "福利",
            "牛牛"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_select_activity);

        gameOption = getIntent().getIntExtra("gameOption", gameOption_saolei);
        InitView();
    }

    private void InitView(){
        RelativeLayout back_btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        back_btnBack.setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle)).setText("选择游戏类型");
        TextView tvOption = (TextView) findViewById(R.id.btnOption);
        tvOption.setText("确定");
        tvOption.setOnClickListener(this);
        tvOption.setVisibility(View.VISIBLE);

        ((LinearLayout)findViewById(R.id.ll_option0)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.ll_option1)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.ll_option2)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.ll_option3)).setOnClickListener(this);

        ivCheckMale0  = (ImageView) findViewById(R.id.ivCheckMale0);
        ivCheckMale1  = (ImageView) findViewById(R.id.ivCheckMale1);
        ivCheckMale2  = (ImageView) findViewById(R.id.ivCheckMale2);
        ivCheckMale3  = (ImageView) findViewById(R.id.ivCheckMale3);

        checkGameOption(gameOption);
    }

    //버튼 클릭
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_option0:
                gameOption = gameOption_saolei;
                checkGameOption(gameOption);
                break;
            case R.id.ll_option1:
                gameOption = gameOption_jielong;
                checkGameOption(gameOption);
                break;
            case R.id.ll_option2:
                gameOption = gameOption_fuli;
                checkGameOption(gameOption);
                break;
            case R.id.ll_option3:
                gameOption = gameOption_nn;
                checkGameOption(gameOption);
                break;

            case R.id.btnBack:
                finish();
                break;

            case R.id.btnOption:
                Intent intent = new Intent();
                intent.putExtra("gameOption", gameOption);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void checkGameOption(int gameOption){
        ivCheckMale0.setSelected(false);
        ivCheckMale1.setSelected(false);
        ivCheckMale2.setSelected(false);
        ivCheckMale3.setSelected(false);
        switch (gameOption) {
            case 0:
                ivCheckMale0.setSelected(true);
                break;
            case 1:
                ivCheckMale1.setSelected(true);
                break;
            case 2:
                ivCheckMale2.setSelected(true);
                break;
            case 3:
                ivCheckMale3.setSelected(true);
                break;
        }
    }
}
