/*
 * Lets the user edit one resume: rename it, choose its visibility, change its head photo, and open
 * the editor or preview for each section. Network work runs off the UI thread, through
 * EditResumeRequestService or a plain Thread, and results come back as Message codes to one
 * Handler, which updates the views and the accepted name and state. The name and state are shown
 * as changed before the server answers and are rolled back from the accepted fields on failure.
 * editResumeNameAndPublicState must run before any save reply arrives, because the handler uses
 * the views it looks up.
 */
package com.selvotro.resume.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.AsynInterface;
import com.entity.TreeElementModel;
import com.selvotro.BaseActivity;
import com.selvotro.R;
import com.selvotro.customview.CommPopupWindow.ItemClick;
import com.util.EditResumeRequestService;
import com.util.GetDeviceImage;
import com.util.Tools;
import com.util.WebServiceHelper.InsertSoapObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class EditResumeActivity extends BaseActivity {

	private String resumeId;
	private RelativeLayout myInfoLayout, job_drection, education_layout,
			work_experienc_layout;

	private TextView publicStateView;
	private EditText resumeNameEditBox;
	/**
	 * resumePublicStateText and resumePublicIndex follow the picker at once, while the accepted
	 * pair keeps the last state the server confirmed, so a failed save can restore it.
	 */
	private String resumeName, resumePublicStateText, resumePublicIndex, acceptedPublicStateText, acceptedPublicIndex;
	private TextView resumeNameTextView;
	private GetDeviceImage dimage;
	private EditResumeRequestService requestService;
	private Handler handler;
	/**
	 * True from when an upload is sent until its reply (code 3 or 4) arrives; while it is set,
	 * tapping the photo area does not open the image chooser.
	 */
	boolean isUploadHead;

	/**
	 * Busy overlay shown both during a head upload and during the initial head download or cache
	 * read.
	 */
	View uploadView;
	private String resumeImageUrl;
	private ImageView showSelectImage;
	private String headImageFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_resume_layout);

		// Created on the UI thread, so handleMessage runs there and may touch views; code 1 is the
		// save reply, 2 a failed save request, 3 the upload reply, 4 a failed upload, 6 the loaded
		// head bitmap, and 7 shows a download failure toast.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					// resumeName, acceptedPublicStateText and acceptedPublicIndex hold the last accepted
					// values; they are refreshed only when the server answers "1".
					if (msg.obj.toString().equals("1")) {
						// The accepted name is taken from the edit box and the accepted state from
						// the displayed text, then both are copied into the accepted pair.
						resumeName = resumeNameEditBox.getText().toString();
						resumePublicStateText = publicStateView.getText()
								.toString();
						acceptedPublicStateText = resumePublicStateText;
						acceptedPublicIndex = resumePublicIndex;
					} else {
						// The name and state views were already changed before the request, so on
						// failure they are reset to the last accepted name and state.
						resumeNameTextView.setText(resumeName);
						publicStateView.setText(acceptedPublicStateText);
						resumePublicIndex = acceptedPublicIndex;
						Toast.makeText(EditResumeActivity.this,
								"保存失败,请重试!", 2000).show();
					}
				} else if (msg.what == 2) {
					// Code 2 means the request itself failed, so the same rollback as a rejected
					// save is applied.
					resumeNameTextView.setText(resumeName);
					publicStateView.setText(acceptedPublicStateText);
					resumePublicIndex = acceptedPublicIndex;
					Toast.makeText(EditResumeActivity.this, "请求服务器失败,请稍后重试!",
							2000).show();
				} else if (msg.what == 3) {
					if (msg.obj.toString().equals("1")) {
						// The shown head is replaced only once the server accepts the upload; the
						// bitmap is the one dimage selected.
						Bitmap selectImage = dimage.getSelectBitmap();
						if (selectImage != null) {
							showSelectImage.setImageBitmap(selectImage);
						}
						Toast.makeText(EditResumeActivity.this,
								"图像上传成功", 2000).show();
					} else {
						Toast.makeText(EditResumeActivity.this,
								"图像上传失败,请重试!", 2000).show();
					}
					// Both outcomes hide the overlay and clear isUploadHead, so a new photo can be
					// chosen.
					uploadView.setVisibility(View.GONE);
					isUploadHead = false;
				} else if (msg.what == 4) {
					uploadView.setVisibility(View.GONE);
					Toast.makeText(EditResumeActivity.this, "图像上传失败,请重试!",
							2000).show();
					isUploadHead = false;
				} else if (msg.what == 6) {
					// Code 6 always hides the overlay, even when loading produced no bitmap,
					// leaving the current image unchanged.
					Bitmap head = (Bitmap) msg.obj;
					uploadView.setVisibility(View.GONE);
					if (head != null) {
						showSelectImage.setImageBitmap(head);
					}
				} else if (msg.what == 7) {
					Toast.makeText(EditResumeActivity.this, "图像下载失败,请重新选取!",
							2000).show();
				}
			};
		};

		requestService = new EditResumeRequestService(handler, this);

		// The launching Intent must carry extras with resumeName, resumeId, heandImageUrl,
		// publicStateText and pubMode.
		final Bundle bundle = getIntent().getExtras();
		OnClickListener click = ResumeItemClick();
		myInfoLayout = (RelativeLayout) findViewById(R.id.myinfo_layout);
		myInfoLayout.setOnClickListener(click);
		job_drection = (RelativeLayout) findViewById(R.id.job_drection_layout);
		job_drection.setOnClickListener(click);
		education_layout = (RelativeLayout) findViewById(R.id.user_education_layout);
		education_layout.setOnClickListener(click);
		work_experienc_layout = (RelativeLayout) findViewById(R.id.user_work_experience_layout);
		work_experienc_layout.setOnClickListener(click);
		findViewById(R.id.perview_resume_layout).setOnClickListener(click);

		uploadView = findViewById(R.id.uploadStateLayout);
		showSelectImage = (ImageView) findViewById(R.id.showHeadImage);
		resumeName = bundle.getString("resumeName");
		resumeId = bundle.getString("resumeId");
		resumeImageUrl = bundle.getString("heandImageUrl");
		resumePublicStateText = bundle.getString("publicStateText");
		resumePublicIndex = bundle.getString("pubMode");
		acceptedPublicStateText = resumePublicStateText;
		acceptedPublicIndex = resumePublicIndex;
		headImageFileName = "head.jpg";
		editResumeNameAndPublicState();
		selectImageUpdateAction();

		findViewById(R.id.back_activity_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						
						finish();
					}
				});
		// The head is loaded only when a URL was passed: a cached file on external storage is read
		// if it exists; otherwise the image is downloaded and cached.
		if (resumeImageUrl != null && !resumeImageUrl.equals("")) {
			File tempFile = new File("/sdcard/NaJieCache/handImage/"
					+ headImageFileName);
			if (tempFile.exists()) {
				getHandPhotoOrDownLoad(tempFile);
			} else {
				getHandPhotoOrDownLoad(null);
			}
			
		}
		setTitleStyle();
	}

	/**
	 * Shows the overlay, then on a worker thread either reads the given file or, when file is
	 * null, downloads resumeImageUrl and saves it under the cache path. Any bitmap is rounded with
	 * radius 8 and posted as code 6, null included.
	 */
	private void getHandPhotoOrDownLoad(final File file) {
		uploadView.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap headImg = null;
				if (file == null) {
					headImg = Tools.downloadImage(resumeImageUrl);
					if (headImg != null) {
						// Only a successful download is written, so a failed one leaves no cache
						// file and the next launch tries again.
						Tools.saveImageToScard(
								"/sdcard/NaJieCache/handImage/",
								headImageFileName, headImg);
					}
				} else {
					headImg = Tools.readSdcardImage(file);
				}
				if (headImg != null) {
					headImg = Tools.drawRoundedBitmap(headImg, 8);
				}
				Message mesg = new Message();
				mesg.what = 6;
				mesg.obj = headImg;
				handler.sendMessage(mesg);
			}
		}).start();
	}

	/**
	 * Tools.resumeStates holds one flag per section, in the order personal info, job target,
	 * education, work experience; "1" shows the filled icon and anything else the empty one.
	 */
	private void setWriteState() {
		if (Tools.resumeStates != null) {
			((ImageView) findViewById(R.id.personalImageView))
					.setImageResource(Tools.resumeStates[0].equals("1") ? R.drawable.write_true
							: R.drawable.write_false);
			((ImageView) findViewById(R.id.targetJobImageView))
					.setImageResource(Tools.resumeStates[1].equals("1") ? R.drawable.write_true
							: R.drawable.write_false);
			((ImageView) findViewById(R.id.EduImageView))
					.setImageResource(Tools.resumeStates[2].equals("1") ? R.drawable.write_true
							: R.drawable.write_false);
			((ImageView) findViewById(R.id.workExpImageView))
					.setImageResource(Tools.resumeStates[3].equals("1") ? R.drawable.write_true
							: R.drawable.write_false);
		}

	}

	@Override
	protected void onResume() {
		// Refreshed on every resume, so flags changed by a section editor appear when the user
		// comes back.
		setWriteState();
		super.onResume();
	}

	/**
	 * Wires the rename-and-state editor. The arrow image's visibility doubles as the edit-mode
	 * flag and is visible only between tapping the pencil and pressing save.
	 */
	private void editResumeNameAndPublicState() {
		final EditText resumeNameEditBox = (EditText) findViewById(R.id.ResumeNameEditText);
		this.resumeNameEditBox = resumeNameEditBox;
		final View editBoxView = findViewById(R.id.editResumeBoxLayout);
		final View showResumeNameLayout = findViewById(R.id.eidtResumeNameLayout);
		final View moreImage = findViewById(R.id.arrowImageView);
		findViewById(R.id.editNameImageView).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Entering edit mode refills the box from the accepted name and puts the
						// cursor at the end.
						editBoxView.setVisibility(View.VISIBLE);
						resumeNameEditBox.setText(resumeName);
						showResumeNameLayout.setVisibility(View.GONE);
						moreImage.setVisibility(View.VISIBLE);
						resumeNameEditBox.setSelection(resumeNameEditBox
								.length());
					}
				});

		final TextView resumeNameTextView = (TextView) findViewById(R.id.edit_resumeNameTextView);
		resumeNameTextView.setText(resumeName);
		this.resumeNameTextView = resumeNameTextView;
		publicStateView = (TextView) findViewById(R.id.resumePublicStateTextView);
		publicStateView.setText(resumePublicStateText);

		findViewById(R.id.save_resumeNameButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						editBoxView.setVisibility(View.GONE);
						final String editresumeName = resumeNameEditBox
								.getText().toString();
						// The new name is shown before the server replies; the handler reverts it
						// on code 1 with a body other than "1", or on code 2.
						resumeNameTextView.setText(editresumeName);
						showResumeNameLayout.setVisibility(View.VISIBLE);
						moreImage.setVisibility(View.GONE);
						// The name and the currently picked PubMode are sent together with the
						// resume id; 1 and 2 are the what codes the handler receives for this
						// save.
						requestService.saveResumeNameAndStateEdit(
								new InsertSoapObject() {
									@Override
									public void setSoapObjectProperty(
											SoapObject so) {
										so.addProperty("ResumeId", resumeId);
										so.addProperty("ResumeName",
												editresumeName);
										so.addProperty("PubMode",
												resumePublicIndex);
									}
								}, 1, 2);
					}
				});
		findViewById(R.id.resumePublicState).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The state picker only opens in edit mode.
						if (moreImage.getVisibility() == View.VISIBLE) {
							Tools.initSearchCondition(
									new AsynInterface() {
										@Override
										public List<TreeElementModel> LoadComplete(
												Context context) {
											List<TreeElementModel> model = new ArrayList<TreeElementModel>();
											// Option values 0, 1 and 2 become resumePublicIndex
											// and are sent as PubMode.
											model.add(new TreeElementModel("完全隐藏",
													"0"));
											model.add(new TreeElementModel("对纳杰公开",
													"1"));
											model.add(new TreeElementModel("对所有公开",
													"2"));
											return model;
										}
									}, EditResumeActivity.this,
									publicStateView, "公开状态", false,
									new ItemClick() {
										@Override
										public void Click(
												TreeElementModel data) {
											// Choosing an option only updates the pending state;
											// nothing is sent until save is pressed.
											resumePublicStateText = data
													.getName();
											resumePublicIndex = data.getValue();
										}
									}, null, true, "hideDialog");
						}
					}
				});
	}

	/**
	 * Creates the image helper for this resume and opens its chooser on tap, unless an upload is
	 * running.
	 */
	private void selectImageUpdateAction() {
		dimage = new GetDeviceImage(EditResumeActivity.this, resumeId);
		findViewById(R.id.selectImageLayoutView).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isUploadHead) {
							dimage.showSelectImageAction();
						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the SHOW_PHOTO request uploads; a null Base64 string
		// leaves the upload state untouched.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == GetDeviceImage.SHOW_PHOTO) {
			String imageString = dimage.getSelectImageBase64StreamString();
			if (imageString != null) {
				requestService.uploadImageToWebService(imageString,
						dimage.getSelectBitmap(), 3, 4);
				// Set after the call, so the chooser stays locked until code 3 or 4 clears it.
				isUploadHead = true;
				uploadView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds one listener for all section rows, told apart by view identity, with the preview row
	 * matched by its tag "perview"; every target gets resumeId.
	 */
	private OnClickListener ResumeItemClick() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				if (v == myInfoLayout) {
					intent = new Intent(EditResumeActivity.this,
							EditResumePersonalActivity.class);
					intent.putExtra("state", "edit");
				} else if (v == job_drection) {
					intent = new Intent(EditResumeActivity.this,
							EditResumeJobTargetActivity.class);
					// Job target opens in edit mode when its flag at index 1 is "1" and otherwise
					// in add mode; the two list screens get no state extra.
					if (Tools.resumeStates[1].equals("1")) {
						intent.putExtra("state", "edit");
					} else {
						intent.putExtra("state", "add");
					}
				} else if (v == education_layout) {
					intent = new Intent(EditResumeActivity.this,
							EditResumeEducationListActivity.class);
				} else if (v == work_experienc_layout) {
					intent = new Intent(EditResumeActivity.this,
							EditResumeWorkExperienceListActivity.class);
				} else if (v.getTag().equals("perview")) {
					intent = new Intent(EditResumeActivity.this,
							PerviewResumeActivity.class);
				}
				intent.putExtra("resumeId", resumeId);
				startActivity(intent);
			}
		};
	}
}
