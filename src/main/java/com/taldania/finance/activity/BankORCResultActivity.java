/*
 * Shows a recognized bank card for checking and returns it to the caller. showOcrResult reads the
 * CardInfo extra, strips spaces from the card number, looks up a bank code from the recognized
 * name and spreads the number over five edit boxes. On confirm, submitResult joins the boxes back
 * into one number and sets all card fields as the activity result.
 */
package com.taldania.finance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.utils.LocalDataHelper;
import com.idcard.CardInfo;
import com.idcard.TFieldID;
import com.turui.bank.ocr.CaptureActivity;

public class BankORCResultActivity extends BasicActivity implements View.OnClickListener
{
	private String bankName;
	private String bankNumber;
	private String bankCode;
	private String bankClass;
	private EditText numberInput1;
	private EditText numberInput2;
	private EditText numberInput3;
	private EditText numberInput4;
	private EditText numberInput5;

	private void fillNumberInputs()
	{
		// Example: "6222020200112233445" shows as 6222, 0202, 0011 and 2233, with 445 in a visible
		// fifth box; a 16-digit number hides the fifth box.
		numberInput1.setText(bankNumber.substring(0, 4));
		numberInput2.setText(bankNumber.substring(4, 8));
		numberInput3.setText(bankNumber.substring(8, 12));
		numberInput4.setText(bankNumber.substring(12, 16));
		if (bankNumber.length() > 16)
		{
			numberInput5.setVisibility(View.VISIBLE);
			numberInput5.setText(bankNumber.substring(16));
		} else
		{
			numberInput5.setVisibility(View.GONE);
		}
	}

	private void readNumberInputs()
	{
		// Rebuilt from the boxes so that edits made by the user are returned; the fifth box is
		// read even when hidden.
		bankNumber = numberInput1.getText().toString().trim();
		bankNumber = bankNumber + numberInput2.getText().toString().trim();
		bankNumber = bankNumber + numberInput3.getText().toString().trim();
		bankNumber = bankNumber + numberInput4.getText().toString().trim();
		bankNumber = bankNumber + numberInput5.getText().toString().trim();
	}

	// 读取识别结果并展示
	void showOcrResult()
	{
		Intent intent = getIntent();
		findViewById(R.id.header_back).setOnClickListener(this);
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(R.string.bank_bind_orc_result_title);
		CardInfo cardInfo = (CardInfo) intent.getSerializableExtra("EXTRA_KEY_RESULT");
		bankNumber = cardInfo.getFieldString(TFieldID.TBANK_NUM);
		bankNumber = bankNumber.replaceAll(" ", "");
		bankName = cardInfo.getFieldString(TFieldID.TBANK_NAME);
		bankClass = cardInfo.getFieldString(TFieldID.TBANK_CLASS);
		// The bitmap is held in a static field of CaptureActivity, and the image view is set only
		// when one exists.
		Bitmap bankImg = CaptureActivity.takeBitmap;
		if (null != bankImg)
			((ImageView) findViewById(R.id.imageView1)).setImageBitmap(bankImg);
		// The bank code comes from a local lookup on the recognized name, not from the card
		// itself.
		bankCode = LocalDataHelper.getBankCode(bankName);
		findViewById(R.id.tv_bank_orc_result_ok).setOnClickListener(this);
		numberInput1 = (EditText) findViewById(R.id.tv_bank_number1);
		numberInput2 = (EditText) findViewById(R.id.tv_bank_number2);
		numberInput3 = (EditText) findViewById(R.id.tv_bank_number3);
		numberInput4 = (EditText) findViewById(R.id.tv_bank_number4);
		numberInput5 = (EditText) findViewById(R.id.tv_bank_number5);
		// With no recognized number the boxes stay empty for manual entry.
		if (!TextUtils.isEmpty(bankNumber))
			fillNumberInputs();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.header_back:
			finish();
			break;
		case R.id.tv_bank_orc_result_ok:
			submitResult();
			break;
		default:
			break;
		}
	}

	void submitResult()
	{
		readNumberInputs();
		Intent result = new Intent();
		result.putExtra("bankName", bankName);
		result.putExtra("bankCode", bankCode);
		result.putExtra("bankNumber", bankNumber);
		result.putExtra("bankClass", bankClass);
		// The caller receives bankName, bankCode, bankNumber and bankClass as extras with
		// RESULT_OK.
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_orc_result);
		showOcrResult();
	}
}
