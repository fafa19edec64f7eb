package com.minonix.pudding.util;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.model.data.User;
import com.minonix.pudding.view.CircleImageView;
import com.minonix.pudding.view.CircularProgressButton;

/**
 * 列表 ViewHolder 集合
 *
 */
public class Holders {
    /**
     * viewholder
     */
    static public class MsgCenterBaseHolder {
        /**
         * Each holder caches the findViewById lookups of one row layout. The casts require the
         * layout to declare each id with that widget type, otherwise construction throws
         * ClassCastException. A null view leaves every field null. Subclasses assign checkMsg.
         * isChecked is never set in this file.
         */
        public CheckBox checkMsg;
        public boolean isChecked;
    }

    public static class MsgCenterAlarmHolder extends MsgCenterBaseHolder {
        public View lineTop;
        public View lineBottom;
        public ImageView iconType;
        public TextView msgTime;
        public TextView msgContent;
        public View layoutItem;

        /**
         * check_msg fills the inherited checkMsg.
         */
        public MsgCenterAlarmHolder(View view) {
            if (view == null)
                return;
            lineTop = view.findViewById(R.id.line_top);
            lineBottom = view.findViewById(R.id.line_bottom);
            iconType = (ImageView) view.findViewById(R.id.icon_type);
            msgTime = (TextView) view.findViewById(R.id.msg_time);
            msgContent = (TextView) view.findViewById(R.id.msg_content);
            layoutItem = view.findViewById(R.id.layout_item);
            checkMsg = (CheckBox) view.findViewById(R.id.check_msg);
        }
    }

    /**
     * Not derived from MsgCenterBaseHolder, so it has no checkbox.
     */
    static public class MsgCenterTimeHolder {
        public TextView msgTime;

        public MsgCenterTimeHolder(View convertView) {
            if (convertView == null)
                return;
            msgTime = (TextView) convertView.findViewById(R.id.msg_time);
        }
    }

    static public class MsgCenterDefaultHolder extends MsgCenterBaseHolder {
        public ImageView iconType;
        public TextView msgTime;
        public TextView msgContent;
        public View layoutItem;
        public View lineTop;
        public View lineBottom;

        /**
         * Looks up the same ids as MsgCenterAlarmHolder.
         */
        public MsgCenterDefaultHolder(View convertView) {
            if (convertView == null)
                return;
            layoutItem = convertView.findViewById(R.id.layout_item);
            lineTop = convertView.findViewById(R.id.line_top);
            lineBottom = convertView.findViewById(R.id.line_bottom);
            iconType = (ImageView) convertView.findViewById(R.id.icon_type);
            msgTime = (TextView) convertView.findViewById(R.id.msg_time);
            msgContent = (TextView) convertView.findViewById(R.id.msg_content);
            checkMsg = (CheckBox) convertView.findViewById(R.id.check_msg);
        }
    }

    static public class MsgCenterHavePicHolder extends MsgCenterBaseHolder {
        public ImageView iconType;
        public TextView msgTime;
        public TextView msgContent;
        public View layoutItem;
        public View lineTop;
        public View lineBottom;
        public ImageView showImageOne;

        public MsgCenterHavePicHolder(View convertView) {
            if (convertView == null)
                return;
            // Adds show_image_one to the ids of the default holder.
            showImageOne = (ImageView) convertView.findViewById(R.id.show_image_one);
            layoutItem = convertView.findViewById(R.id.layout_item);
            lineTop = convertView.findViewById(R.id.line_top);
            lineBottom = convertView.findViewById(R.id.line_bottom);
            iconType = (ImageView) convertView.findViewById(R.id.icon_type);
            msgTime = (TextView) convertView.findViewById(R.id.msg_time);
            msgContent = (TextView) convertView.findViewById(R.id.msg_content);
            checkMsg = (CheckBox) convertView.findViewById(R.id.check_msg);
        }

    }

    static public class MsgWeCha extends MsgCenterHavePicHolder {
        public TextView msgTitle;

        public MsgWeCha(View convertView) {
            // super handles the shared ids, and the title is looked up here.
            super(convertView);
            msgTitle = (TextView) convertView.findViewById(R.id.msg_title);
        }
    }

    /**
     * Declares its own checkMsg, because it does not extend MsgCenterBaseHolder.
     */
    static public class FamilyDynamicsTimeHolder {
        public TextView msgTime;
        public CheckBox checkMsg;

        public FamilyDynamicsTimeHolder(View convertView) {
            if (convertView == null) {
                return;
            }
            msgTime = (TextView) convertView.findViewById(R.id.msg_time);
            checkMsg = (CheckBox) convertView.findViewById(R.id.check_msg);
        }
    }

    static public class FamilyDynamicsPicHolder extends MsgCenterBaseHolder {
        public ImageView showImageOne;
        public ImageView showImageLine;
        public View layoutItem;
        public View lineTop;
        public View lineBottom;
        public ImageView iconType;
        public TextView msgTime;
        public CheckBox checkMsgFalse;
        public View viewVideo;
        public ImageView iconVideo;
        public View imageRoundView;

        public FamilyDynamicsPicHolder(View convertView) {
            if (convertView == null)
                return;
            showImageOne = (ImageView) convertView.findViewById(R.id.show_image_one);
            showImageLine = (ImageView) convertView.findViewById(R.id.show_image_line);
            layoutItem = convertView.findViewById(R.id.layout_item);
            lineTop = convertView.findViewById(R.id.line_top);
            lineBottom = convertView.findViewById(R.id.line_bottom);
            iconType = (ImageView) convertView.findViewById(R.id.icon_type);
            msgTime = (TextView) convertView.findViewById(R.id.msg_time);
            viewVideo = convertView.findViewById(R.id.view_video_ll);
            checkMsg = (CheckBox) convertView.findViewById(R.id.check_msg);
            // Has two checkboxes: check_msg goes to the inherited checkMsg and check_msg_false to
            // checkMsgFalse. There is no message text view.
            checkMsgFalse = (CheckBox) convertView.findViewById(R.id.check_msg_false);
            iconVideo = (ImageView) convertView.findViewById(R.id.show_image_video);
            imageRoundView = convertView.findViewById(R.id.image_round_view);


        }

    }

    static public class SettingHolder {
        public TextView title;
        public TextView content;

        public SettingHolder(View view) {
            if (view == null) {
                return;
            }
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
        }
    }

    public static class UserHolder {
        public View layoutItem;
        public View layoutUserAvatar;
        public CircleImageView userAvatar;
        public TextView userName;
        public View manager;
        public View myself;
        /**
         * Not filled by the constructor. It is set by whoever binds the row.
         */
        public User user;

        public UserHolder(View view) {
            if (view == null) {
                return;
            }
            layoutItem = view.findViewById(R.id.layout_item);
            layoutUserAvatar = view.findViewById(R.id.layout_user_avatar);
            // The id is spelled user_avater in the layout.
            userAvatar = (CircleImageView) view.findViewById(R.id.user_avater);
            userName = (TextView) view.findViewById(R.id.user_name);
            manager = view.findViewById(R.id.manager);
            myself = view.findViewById(R.id.myself);
        }
    }

    public static class HabitHolder {
        public View HabitLayoutItem;
        public ImageView habitCustomIcon;
        public TextView habitCustomContent;
        public View collect;
        public View viewBootmLine;

        public HabitHolder(View view) {
            if (view == null) {
                return;
            }
            HabitLayoutItem = view.findViewById(R.id.layout_item_habit);
            habitCustomIcon = (ImageView) view.findViewById(R.id.habit_custom_icon);
            habitCustomContent = (TextView) view.findViewById(R.id.habit_custom_content);
            collect = view.findViewById(R.id.collect);
            viewBootmLine = view.findViewById(R.id.view_bootom_Line);
        }
    }

    static public class QueAndAnsHolder {
        public TextView question;
        public TextView answer;
        public CheckBox checkItem;
        public View layoutContent;

        public QueAndAnsHolder(View view) {
            if (view == null)
                return;
            question = (TextView) view.findViewById(R.id.question);
            answer = (TextView) view.findViewById(R.id.answer);
            // The checkbox is looked up under check_msg.
            checkItem = (CheckBox) view.findViewById(R.id.check_msg);
            layoutContent = view.findViewById(R.id.layout_content);
        }
    }

    static public class EmojiTextHolder {
        public TextView voiceText;
        public CircularProgressButton emojiTextAnim;
        public View layoutContent;


        public EmojiTextHolder(View convertView) {
            if (convertView == null)
                return;
            // voiceText reads the emotion_text id.
            voiceText = (TextView) convertView.findViewById(R.id.emotion_text);
            emojiTextAnim = (CircularProgressButton) convertView.findViewById(R.id.emoji_text_anim);
            layoutContent = convertView.findViewById(R.id.layout_content);
        }

    }
}
