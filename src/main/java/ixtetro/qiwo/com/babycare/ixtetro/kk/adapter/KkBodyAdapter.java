/*
 * Binds each feed entry, a map holding "user", "detail", counts and timestamps, into a list row
 * showing the author, their baby's name and age, a location, the text and one media area. The
 * media area is chosen in a fixed order: video, then voice, then a no-image layout, then the first
 * image with positioned text tags. height holds the display width and is both the height of the
 * media area and the scale for tag coordinates. Clicks never act here; each is forwarded to the
 * KkOnItemClickListener as a numeric code plus the row position.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.KkOnItemClickListener;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.TimeUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ui.MyGridView;

import com.cyrorel.custom.library.weight.TagLable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class KkBodyAdapter extends SGBaseApdater<HashMap<String, Object>> {

	int isType = 0;
	/**
	 * Display width in pixels; giving the media area this height under MATCH_PARENT width makes it
	 * roughly square.
	 */
	int height;


	public KkBodyAdapter(Context mContext,
			ArrayList<HashMap<String, Object>> paramData, int isType) {
		super(paramData, mContext);
		this.isType = isType;
		height = Utils.getDisplayWidth(mContext);
	}

	class ViewHolder {
		TextView tv_username;
		TextView tv_time;
		TextView tv_body;
		TextView tv_reply;
		TextView tv_praise;
		TextView tv_daily_time;
        TextView tv_share;

		ImageView iv_user;
		ImageView iv_sex;
		ImageView ib_add;
		ImageView kkbaby_image;

		ImageView iv_video;
		FrameLayout layout_vedio;
		ImageView iv_thumb;
		ImageView iv_start;

		TagLable tagLable_content;

        TextView tv_location,tv_baby,tv_bady_time;
        MyGridView mGridView;
	}

	/**
	 * Must be set through setKkOnItemClickListener before any row is clicked, since every click
	 * handler calls it directly.
	 */
	KkOnItemClickListener mKkOnListener;

	public void setKkOnItemClickListener(KkOnItemClickListener mKkOnListener) {
		this.mKkOnListener = mKkOnListener;
	}

	public void setType(int isType) {
		this.isType = isType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated and its views looked up once; later calls reuse the recycled view and
		// the holder kept in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kkbody_list_item2, null);
			holder = new ViewHolder();

			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_body = (TextView) convertView.findViewById(R.id.tv_body);
			holder.tv_reply = (TextView) convertView
					.findViewById(R.id.tv_reply);
			holder.tv_praise = (TextView) convertView
					.findViewById(R.id.tv_praise);
			holder.tv_daily_time = (TextView) convertView
					.findViewById(R.id.tv_daily_time);

			holder.iv_user = (ImageView) convertView.findViewById(R.id.iv_user);
			holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.ib_add = (ImageView) convertView.findViewById(R.id.ib_add);
			holder.kkbaby_image = (ImageView) convertView
					.findViewById(R.id.kkbaby_image);

			holder.iv_video = (ImageView) convertView
					.findViewById(R.id.iv_video);
			holder.iv_thumb = (ImageView) convertView
					.findViewById(R.id.iv_thumb);
			holder.iv_start = (ImageView) convertView
					.findViewById(R.id.iv_start);
			holder.mGridView = (MyGridView) convertView.findViewById(R.id.mGridView);
			holder.layout_vedio = (FrameLayout) convertView.findViewById(R.id.layout_vedio);
			holder.tagLable_content = (TagLable) convertView.findViewById(R.id.tagLable_content);
            holder.tv_share = (TextView) convertView
                    .findViewById(R.id.tv_share);

            holder.tv_location = (TextView) convertView
                    .findViewById(R.id.tv_location);
            holder.tv_baby = (TextView) convertView
                    .findViewById(R.id.tv_baby);
            holder.tv_bady_time = (TextView) convertView
                    .findViewById(R.id.tv_bady_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        HashMap<String, Object> map = mList.get(position);
        // May be null; the row content below is then skipped and only the click listeners at the
        // end are attached.
        final HashMap<String, Object> map_detail = (HashMap<String, Object>)map. get("detail");

		// Everything except the shared click listeners is bound only when the entry has a user
		// map.
		if (Utils.isNotNull(map.get("user"))) {
			final HashMap<String, Object> map_user = (HashMap<String, Object>) map
					.get("user");

            // Baby name and age are set only when present. Otherwise they are left empty.
            holder.tv_baby.setText(null);
            holder.tv_bady_time.setText(null);
            if(map_user.get("baby")!=null&&Utils.isNotNull(map_user.get("baby"))) {
                HashMap<String, Object> map_baby = (HashMap<String, Object>) map_user.get("baby");
                if (map_baby.get("name")!=null&&Utils.isNotNull(map_baby.get("name"))) {
					holder.tv_baby.setText(map_baby.get("name").toString());
                }
				if (map_baby.get("birthday")!=null&&Utils.isNotNull(map_baby.get("birthday"))) {
					String age=TimeUtils.getBabysAge(map_baby.get("birthday").toString());
					holder.tv_bady_time.setText(age);
				}
			}

			// 性别
			if (Utils.isNotNull(map_user.get("gender"))) {
				// Gender 1 shows the male icon, 2 the female icon and any other number hides the
				// icon; a non-numeric value makes parseInt throw.
				holder.iv_sex.setVisibility(View.VISIBLE);
				int sex = Integer
						.parseInt(String.valueOf(map_user.get("gender")));
				if (sex == 1) {
					holder.iv_sex.setImageResource(R.drawable.man);
				}else if(sex==2){
					holder.iv_sex.setImageResource(R.drawable.woman);
				}else{
					holder.iv_sex.setVisibility(View.GONE);
				}
			}

			// The whole row is bound for every entry; one without images (text, voice, a video
			// without thumbnails) takes the no-image branches below.
			if (map_detail != null) {
				// May be null or empty; the media selection below checks this before reading the
				// first image.
				final ArrayList<HashMap<String, Object>> imageList = (ArrayList<HashMap<String, Object>>) map_detail
						.get("d_img_list");
				holder.tv_username.setText(String.valueOf(map_user
						.get("nickname")));
				// time_interval is in seconds and is turned into milliseconds for formatting, e.g.
				// 90 becomes 90000; zero or a negative value clears the text.
				long time = Long.parseLong(String.valueOf(map
						.get("time_interval")));
				LogUtils.e("-----time:" + time);
				if (time > 0) {
					holder.tv_time.setText(mContext.getString(R.string.ixtetro_22,
									Utils.formatTime(mContext, time * 1000)));
				} else {
					holder.tv_time.setText(null);
				}


				String str = map_detail.get("d_content").toString();
				// Content longer than 100 characters is cut to its first 99 plus "...", so 150
				// characters show as 102; exactly 100 stays whole.
				if (str.length() > 100) {
					str = str.substring(0, 99) + "...";
				}

                String address="";

                // If the province contains one of the four municipality names, that name is used;
                // otherwise the area is used, and a province with neither leaves the text empty.
                // Example: province "上海市" gives "上海". A missing province shows "未知".
                if (map_user.get("province")!=null&&Utils.isNotNull(map_user.get("province"))) {
                    String str_city=map_user.get("province").toString();
                    String rcity=isMunicipality(str_city);

                    if (TextUtils.isEmpty(rcity)) {
                        if (map_user.get("area")!=null&&Utils.isNotNull(map_user.get("area"))) {
                            address=map_user.get("area").toString();
                        }
                    }else {
                        address=rcity;
                    }
                    // Strips the city suffix from whichever name was chosen.
                    address=address.replace("市", "");
                }
                else{
                    address="未知";
                }
                holder.tv_location.setText(address);

				holder.tv_body.setText(str);

				holder.tv_reply.setText(String.valueOf(map
						.get("d_comment_num")));
				holder.tv_praise
						.setText(String.valueOf(map.get("d_praise_num")));
				// d_time is in seconds and is scaled to milliseconds before formatting with the
				// get_time_item2 pattern; the log line below formats the same time with
				// get_time_item.
				holder.tv_daily_time.setText(((Utils.stampOrTime(
						Long.parseLong(String.valueOf(map.get("d_time"))) * 1000,
						mContext.getString(R.string.get_time_item2)))));
				LogUtils.e("日志时间22：" + Utils.stampOrTime(Long.parseLong(String.valueOf(map.get("d_time"))) * 1000, mContext.getString(R.string.get_time_item)));

				// 头像
				if (Utils.isNotNull(map_user.get("image"))) {
					LogUtils.e("头像："+map_user.get("image"));

					// The avatar URL is stored as the view's tag before loading, with the default
					// avatar passed as the fallback resource.
					holder.iv_user.setTag(String.valueOf(map_user.get("image")));
					LogUtils.e("getTag："+ holder.iv_user.getTag()+"=="+map_user.get("image"));
					if (holder.iv_user.getTag()!=null&&holder.iv_user.getTag().equals(String.valueOf(map_user.get("image")))) {
						Utils.setImageRoundData(map_user.get("image")
								.toString(), holder.iv_user,
								R.drawable.image_user_default);
					}else {
						holder.iv_user.setImageResource(R.drawable.image_user_default);
					}

				} else {
					holder.iv_user.setImageResource(R.drawable.image_user_default);
				}

				LogUtils.e(position + "___d_voice_url="
						+ map_detail.get("d_voice_url"));
				/** 判断是否是当前用户所发的说说；不是则显示关注和取消 */
				if (Utils.isNotNull(map_user.get("uid"))) {
					// The follow button appears only on other users' posts that carry a followed
					// flag: 1 shows the unfollow icon, any other value shows the add icon.
					int daily_uid = Integer.parseInt(String.valueOf(map_user
							.get("uid")));

					int user_uid = DeviceMessage.getInstance().getUid(mContext);
					LogUtils.e(daily_uid + "======" + user_uid);
					if (daily_uid != user_uid) {
						if (Utils.isNotNull(map_user.get("followed"))) {
							holder.ib_add.setVisibility(View.VISIBLE);
							int followed = Integer.parseInt(String
									.valueOf(map_user.get("followed")));
							if (followed == 1) {
								holder.ib_add
										.setImageResource(R.drawable.cut_icon);
							} else {
								holder.ib_add
										.setImageResource(R.drawable.add_icon);
							}
						} else {
							holder.ib_add.setVisibility(View.GONE);
						}

					} else {
						holder.ib_add.setVisibility(View.GONE);
					}
				} else {
					holder.ib_add.setVisibility(View.GONE);
				}

				// Media is chosen in this order, so an entry with both a video URL and images
				// shows only the video.
				if (Utils.isNotNull(map_detail.get("d_video_url"))) {
					LogUtils.e("我是视频");

					holder.kkbaby_image.setVisibility(View.GONE);
					holder.layout_vedio.setVisibility(View.VISIBLE);
					holder.iv_start.setVisibility(View.VISIBLE);
					holder.iv_thumb.setVisibility(View.VISIBLE);
					holder.tagLable_content.setVisibility(View.GONE);

					// The media frame gets full width and a height equal to the display width.
					TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, height);
					holder.layout_vedio.setLayoutParams(params);

					// The thumbnail is loaded only when a thumbnail URL exists, with image_error
					// as the fallback.
					if (Utils.isNotNull(map_detail.get("d_video_thumb_url"))) {
						String video_thumb_url = map_detail.get("d_video_thumb_url")
								.toString();
						log_Reader("video_thumb_url:" + video_thumb_url);
						Utils.setImageData(video_thumb_url, holder.iv_thumb,R.drawable.image_error);
					}

					// Code 6 asks the listener to play this row's video.
					holder.iv_start.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							mKkOnListener
									.onViewItemClick(6, position);
						}
					});

				} else if (Utils.isNotNull(map_detail.get("d_voice_url"))) {
					LogUtils.e("我是音频");

					holder.kkbaby_image.setVisibility(View.GONE);
					holder.layout_vedio.setVisibility(View.VISIBLE);
					holder.iv_thumb.setVisibility(View.GONE);
					holder.tagLable_content.setVisibility(View.GONE);

					// The start button doubles as a play control for voice posts and reports code
					// 7.
					holder.iv_start.setVisibility(View.VISIBLE);
					holder.iv_start.setImageResource(R.drawable.btn_voice_panel_play);
					holder.iv_start.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							mKkOnListener.onViewItemClick(7, position);
						}
					});

				} else if (imageList == null||imageList.size()<=0||!Utils.isNotNull(imageList
                        .get(0).get("img_url"))) {
                    holder.iv_start.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							mKkOnListener.onViewItemClick(5, position);
						}
					});
					holder.layout_vedio.setVisibility(View.GONE);
					holder.mGridView.setVisibility(View.GONE);
					holder.kkbaby_image.setVisibility(View.GONE);
					holder.tagLable_content.setVisibility(View.GONE);
					LogUtils.e("我是什么都么有。。。");

				}else if (Utils.isNotNull(imageList
						.get(0).get("img_url"))) {

					LogUtils.e("我是图片");
					holder.iv_start.setVisibility(View.GONE);
					holder.iv_thumb.setVisibility(View.GONE);
					holder.layout_vedio.setVisibility(View.GONE);
					holder.mGridView.setVisibility(View.GONE);
					holder.kkbaby_image.setVisibility(View.VISIBLE);
					holder.tagLable_content.setVisibility(View.VISIBLE);

					// The picture and the tag overlay get the same full-width, display-width-high
					// size, so tag coordinates scaled by height line up with the picture.
					holder.tagLable_content
							.setLayoutParams(new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT, height));
					holder.kkbaby_image
							.setLayoutParams(new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT, height));

                    LogUtils.e(position+"======图片地址=======："+imageList.get(0).get("img_url").toString().trim());

					String imageUri = imageList.get(0).get("img_url")
							.toString().trim();
					log_Reader("imageUri_thumb_url:" + imageUri);

					// The error image is set first, so a recycled row does not keep showing the
					// previous entry's picture while the new one loads.
					holder.kkbaby_image.setImageResource(R.drawable.image_error);
					if (imageUri != null) {
						Utils.setImageData(imageUri, holder.kkbaby_image, R.drawable.image_error);
					}

					/**
					 * 添加标签
					 */
					if (holder.tagLable_content.getListView() != null) {
						holder.tagLable_content.setLableAllDelete();
					}
					// A tags value whose text is "false" counts as having no tags.
					if (map_detail.get("tags") != null && Utils.isNotNull(map_detail.get("tags"))&&!map_detail.get("tags").toString().equals("false")) {
						ArrayList<HashMap<String, Object>> tagList = (ArrayList<HashMap<String, Object>>) map_detail.get("tags");
						LogUtils.e(tagList.size()+"====标签22222："+tagList.toString());
						if (tagList != null&&tagList.size()>0) {
							/* 删除标签 */
							int size = tagList.size();
							if (holder.tagLable_content.getListView() != null) {
								holder.tagLable_content.setLableAllDelete();
							}

							for (int i = 0; i < size; i++) {

								int id=Integer.parseInt(tagList.get(i).get("id").toString());
								String lable = tagList.get(i).get("define").toString(); // 显示文字标签
								// coord holds "x,y" or "x,y,type", with x and y as percentages of
								// the picture size.
								String[] coord_str=tagList.get(i).get("coord").toString().trim().split(",");
								int x=Integer.parseInt(coord_str[0]);
								int y=Integer.parseInt(coord_str[1]);

								int type=0;
								if (coord_str.length>2&&coord_str[2]!=null) {
									type=Integer.parseInt(coord_str[2]);
								}
								// 坐标为百分比，按显示宽度换算成像素
								double doulbe_x=(double)x/100*height;
								double doulbe_y=(double)y/100*height;
								DecimalFormat format=new DecimalFormat("0");
								// Math.abs turns a negative coordinate into its positive value.
								int endX=Math.abs(Integer.parseInt(format.format(doulbe_x)));
								int endY=Math.abs(Integer.parseInt(format.format(doulbe_y)));
								LogUtils.e(height+"______"+i + "====标签33333："+id+"____"+lable+"____"+type+"____"+endX+"____"+endY);
								holder.tagLable_content.addTextTag(id, lable, endX, endY,type,height);

							}

							// Tags in the list are display-only, so their clicks are turned off.
							holder.tagLable_content.setLableAllClick(false);
						}
					}
				}

				// followed is read when the button is tapped: 1 sends code 1 to unfollow, anything
				// else sends code 0 to follow.
				holder.ib_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						int followed = Integer.parseInt(String.valueOf(map_user.get("followed")));

						if (followed == 1) {
							// 取消关注
							mKkOnListener.onViewItemClick(1, position);
						} else {
							mKkOnListener.onViewItemClick(0, position);
						}

					}
				});

			}
		}
		// These listeners are attached for every row, even when user or detail is missing. The
		// codes are 2 for the video icon, 3 for replies, 4 for praise, 8 for the image, 9 for the
		// avatar and 10 for share.
		holder.iv_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mKkOnListener.onViewItemClick(2, position);
			}
		});
		holder.tv_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mKkOnListener.onViewItemClick(3, position);
			}
		});
		holder.tv_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mKkOnListener.onViewItemClick(4, position);
			}
		});

		holder.kkbaby_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Uses the three-argument listener form, passing 0 as the extra argument.
				mKkOnListener.onViewItemClick(8, position, 0);
			}

		});

		holder.iv_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mKkOnListener.onViewItemClick(9, position);
			}
		});

        holder.tv_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mKkOnListener.onViewItemClick(10, position);
            }
        });

		return convertView;
	}


    /**
     * The four names are checked in this order, and the first contained one wins.
     */
    private static final String[] Municipality={"北京","重庆","天津","上海"};

    /**
     * Returns the first name contained in city, or null when none matches; the caller tests the
     * result with TextUtils.isEmpty. city must not be null, and the caller ensures this by
     * checking the province first.
     */
    private static String isMunicipality(String city)
    {
        String rcity=null;
        for (int i = 0; i < 4; i++) {
            if (city.contains(Municipality[i])) {
                rcity = Municipality[i];
                break;
            }
        }
        return rcity;
    }

	/**
	 * Writes the message at debug level under the tag "thumb".
	 */
	private static void log_Reader(String log) {
		Log.d("thumb", log);
	}
}
