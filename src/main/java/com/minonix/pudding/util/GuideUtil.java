package com.minonix.pudding.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.minonix.pudding.R;
import com.minonix.pudding.view.HighLight;

/**
 * 导览帮助类
 *
 */
public class GuideUtil {
    /**
     * Drives the home-screen guide chain (grid item, TTS icon, video, DIY) and the DIY-screen
     * guides. Only one HighLight overlay is live at a time. Every click handler removes it and
     * nulls the field, so the next step builds a new one.
     */
    private HighLight highLight;
    private Activity activity;
    private GuideUtil.OnGuideCompleteListener guideCompleteListener;

    public GuideUtil(Activity acti) {
        this.activity = acti;
    }


    /**
     * Shows the overlay only when isFirstGuide is true. Otherwise the overlay and its click
     * handler are set up here but not shown.
     */
    public void showGridItemGuide(View view, boolean isFirstGuide, final int layoutResId, Bitmap
            bitmap) {
        try {
            if (view == null) {
                MLog.loge("GuideUtil", "showCardGuide view is null,break");
                return;
            }

            // Reuses an existing overlay. A new one is created only when none exists or a click
            // has cleared the field.
            if (highLight == null) {
                highLight = new HighLight(activity);
            }

            highLight
                    .anchor(activity.findViewById(R.id.root_container)) // 根

                    .maskShape(HighLight.ShapeCustom.RECT) // 显示形状

                    .addHighLight(view, layoutResId, bitmap, new HighLight.OnPosCallback() {
                        @Override
                        public void getPos(float rightMargin, float bottomMargin, float bottomMaskerMargin,
                                           RectF rectF, HighLight.MarginInfo marginInfo, HighLight.PaddingInfo paddingInfo,
                                           HighLight.MaskerPaddingInfo maskerPaddingInfo) {
                            // Every callback here uses the third getPos argument as the added
                            // offset, though its name differs between callbacks. Bottom margin =
                            // highlighted height + that value, e.g. 120 + 30 = 150 px.
                            marginInfo.bottomMargin = rectF.height() + bottomMaskerMargin;
                        }
                    });

            highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                @Override
                public void onClick() {
                    // The overlay is removed before the field is nulled, so it leaves the screen.
                    // The null makes showTTSGuide create a fresh HighLight for the next step.
                    highLight.remove();
                    highLight = null;
                    showTTSGuide();
                }
            });
            if (isFirstGuide) {
                highLight.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Step two of the chain. It creates the overlay that showHomeNearTTSGuide needs, because that
     * method never creates one. The icon's current drawable is passed as the highlight bitmap.
     */
    public void showTTSGuide() {
        if (highLight == null) {
            highLight = new HighLight(activity);
        }
        ImageView near_tts = (ImageView) activity.findViewById(R.id.iv_near_tts);
        showHomeNearTTSGuide(near_tts, R.layout.guide_home_tts, BitmapUtil.drawableToBitmap(near_tts.getDrawable()));
    }

    /**
     * Precondition: highLight must already exist, and showTTSGuide ensures it. Any exception
     * thrown while building or showing is printed, and the chain stops at this step.
     */
    public void showHomeNearTTSGuide(View view, final int layoutResId, Bitmap exampleBitmap) {
        try {
            if (view == null) {
                MLog.loge("GuideUtil", "showCardGuide view is null,break");
                return;
            }
            highLight
                    .anchor(activity.findViewById(R.id.root_container)) // 根

                    .maskShape(HighLight.ShapeCustom.RECT) // 显示形状

                    .addHighLight(view, layoutResId, exampleBitmap, new HighLight.OnPosCallback() {
                        @Override
                        public void getPos(float leftMargin, float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo, HighLight.PaddingInfo paddingInfo, HighLight.MaskerPaddingInfo maskerPaddingInfo) {
                            // Left margin = view centre minus guide_home_margin. For example, left
                            // 200, width 80 and dimen 24 give 200 + 40 - 24 = 216 px.
                            marginInfo.leftMargin = rectF.left + rectF.width() / 2 - activity.getResources().getDimensionPixelSize(R.dimen.guide_home_margin);
                            marginInfo.bottomMargin = rectF.height() + bottomMargin;
                        }
                    });

            highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                @Override
                public void onClick() {
                    highLight.remove();
                    highLight = null;
                    // The field is null now, so showVideoGuide creates the overlay for step three.
                    showVideoGuide();
                }
            });
            highLight.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Step three, following the same pattern as showTTSGuide but with the video icon.
     */
    private void showVideoGuide() {
        if (highLight == null) {
            highLight = new HighLight(activity);
        }
        ImageView homepage_video = (ImageView) activity.findViewById(R.id.homepage_video);
        showHomeVideoGuide(homepage_video, R.layout.guide_home_video, BitmapUtil.drawableToBitmap(homepage_video.getDrawable()));
    }

    public void showHomeVideoGuide(View view, final int layoutResId, Bitmap exampleBitmap) {
        try {
            if (view == null) {
                MLog.loge("GuideUtil", "showCardGuide view is null,break");
                return;
            }
            highLight
                    .anchor(activity.findViewById(R.id.root_container)) // 根
                    .maskShape(HighLight.ShapeCustom.RECT) // 显示形状
                    .addHighLight(view, layoutResId, exampleBitmap, new HighLight.OnPosCallback() {
                        @Override
                        public void getPos(float leftMargin, float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo, HighLight.PaddingInfo paddingInfo, HighLight.MaskerPaddingInfo maskerPaddingInfo) {
                            marginInfo.bottomMargin = rectF.height() + bottomMargin;
                        }
                    });
            highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                @Override
                public void onClick() {
                    highLight.remove();
                    highLight = null;
                    showDiyGuide();
                }
            });
            highLight.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last home step, following the same pattern but with the DIY icon.
     */
    public void showDiyGuide() {
        if (highLight == null) {
            highLight = new HighLight(activity);
        }
        ImageView homepage_diy = (ImageView) activity.findViewById(R.id.homepage_diy);
        showHomeDiyGuide(homepage_diy, R.layout.guide_home_diy, BitmapUtil.drawableToBitmap(homepage_diy.getDrawable()));
    }

    public void showHomeDiyGuide(View view, final int layoutResId, Bitmap exampleBitmap) {
        try {
            if (view == null) {
                MLog.loge("GuideUtil", "showCardGuide view is null,break");
                return;
            }
            highLight
                    .anchor(activity.findViewById(R.id.root_container)) // 根
                    .maskShape(HighLight.ShapeCustom.RECT) // 显示形状
                    .addHighLight(view, layoutResId, exampleBitmap, new HighLight.OnPosCallback() {
                        @Override
                        public void getPos(float leftMargin, float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo, HighLight.PaddingInfo paddingInfo, HighLight.MaskerPaddingInfo maskerPaddingInfo) {
                            marginInfo.bottomMargin = rectF.height() + bottomMargin;
                            // Right margin = HighLight's right margin plus half the view width
                            // minus guide_home_margin, e.g. 40 + 40 - 24 = 56 px.
                            marginInfo.rightMargin = rightMargin + rectF.width() / 2 - activity.getResources().getDimensionPixelSize(R.dimen.guide_home_margin);
                        }
                    });
            highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                @Override
                public void onClick() {
                    highLight.remove();
                    highLight = null;
                    // End of the chain. Both flags are saved first, then the two broadcasts go
                    // out.
                    DBUtil.saveGuideToDB("HOME_GUIDE_FLAG");
                    DBUtil.saveGuideToDB("DIY_GUIDE_FLAG");
                    IntentUtil.sendReceiverHomePageCenterAdapterUpdate();
                    IntentUtil.sendReceiverHomePageCenterShowOperation();
                }
            });
            highLight.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights with a corner radius of 48 and no bitmap. No anchor or mask shape is set in this
     * method. Bottom margin is the rect height plus the caller's bottomOffset. TTS_GUIDE_FLAG is
     * saved on dismissal.
     */
    public void showInputGuide(View view, final int layoutResId, final int bottomOffset, ImageView addImage) {
        try {
            if (view == null) {
                MLog.loge("GuideUtil", "showCardGuide view is null,break");
                return;
            }

            if (highLight == null) {
                highLight = new HighLight(activity);
            }

            highLight.setRadius(48).addHighLight(view, layoutResId, null, new HighLight.OnPosCallback() {
                @Override
                public void getPos(float rightMargin, float bottomMargin, float maskerBottomMargin, RectF rectF, HighLight.MarginInfo marginInfo, HighLight.PaddingInfo paddingInfo, HighLight.MaskerPaddingInfo maskerPaddingInfo) {
                    marginInfo.bottomMargin = rectF.height() + bottomOffset;
                }
            });

            highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                @Override
                public void onClick() {
                    highLight.remove();
                    highLight = null;
                    DBUtil.saveGuideToDB("TTS_GUIDE_FLAG");
                }
            });

            highLight.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the same flag as showInputGuide (TTS_GUIDE_FLAG) when dismissed.
     */
    public void showMoreGuide(View view, final int layoutResId, Bitmap exampleBitmap, final int bottomOffset) {
        try {
            if (view == null) {
                MLog.loge("GuideUtil", "showMoreGuide view is null,break");
                return;
            }

            if (highLight == null) {
                highLight = new HighLight(activity);
            }

            highLight
                    .addHighLight(view, layoutResId, exampleBitmap, new HighLight.OnPosCallback() {
                        @Override
                        public void getPos(float leftMargin, float rightMargin, float bottomMargin, RectF rectF,
                                           HighLight.MarginInfo marginInfo, HighLight.PaddingInfo paddingInfo,
                                           HighLight.MaskerPaddingInfo maskerPaddingInfo) {

                            marginInfo.bottomMargin = rectF.height() + bottomOffset;
                            marginInfo.rightMargin = rightMargin;

                            float viewHeight = rectF.height();
                            float viewWidth = rectF.width();
                            // Square views are left as they are.
                            if (viewWidth == viewHeight) {
                                return;
                            }
                            // 取较短边，使高亮区域成为正方形
                            float minLength = viewWidth > viewHeight ? viewHeight : viewWidth;
                            // Shrinks the rect in place to a square on its top-left corner, e.g.
                            // 200x120 becomes 120x120. This runs after the margins are set, so
                            // they use the unsquared height.
                            rectF.set(rectF.left, rectF.top, rectF.left + minLength, rectF.top + minLength);
                        }
                    });

            highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                @Override
                public void onClick() {
                    highLight.remove();
                    highLight = null;
                    DBUtil.saveGuideToDB("TTS_GUIDE_FLAG");
                }
            });

            highLight.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DIY-screen step, anchored to R.id.root instead of root_container. Bottom margin = icon
     * height + diy_add_margin_bottom.
     */
    public void showAddGuide(ImageView addImage) {
        try {
            if (addImage == null) {
                MLog.loge("GuideUtil", "showCardGuide view is null,break");
                return;
            }

            if (highLight == null) {
                highLight = new HighLight(activity);
            }
            highLight
                    .anchor(activity.findViewById(R.id.root)) // 根
                    .maskShape(HighLight.ShapeCustom.RECT) // 显示形状
                    .addHighLight(addImage, R.layout.guide_diy_add, BitmapUtil.drawableToBitmap(addImage.getDrawable()), new HighLight.OnPosCallback() {
                        @Override
                        public void getPos(float leftMargin, float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo, HighLight.PaddingInfo paddingInfo, HighLight.MaskerPaddingInfo maskerPaddingInfo) {
                            marginInfo.bottomMargin = rectF.height() + activity.getResources().getDimensionPixelSize(R.dimen.diy_add_margin_bottom);
                        }
                    });

            highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                @Override
                public void onClick() {
                    highLight.remove();
                    highLight = null;
                    DBUtil.saveGuideToDB("DIY_ADD_GUIDE_FLAG");
                }
            });

            highLight.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // DIY界面卡片导览，高亮卡片并显示提示，点击后进入添加按钮导览
    public void showCardGuide(View view, final ImageView addImage) {
        try {
            if (view == null) {
                MLog.loge("GuideUtil", "showCardGuide view is null,break");
                return;
            }

            if (highLight == null) {
                highLight = new HighLight(activity);
            }
            highLight.anchor(activity.findViewById(R.id.root)) // 根
                    .maskShape(HighLight.ShapeCustom.RECT) // 显示形状
                    .addHighLight(view, R.layout.guide_diy_card, null,
                            new HighLight.OnPosCallback() {
                                @Override
                                public void getPos(float rightMargin, float bottomMargin,
                                                   float maskerBottomMargin, RectF rectF, HighLight.MarginInfo marginInfo,
                                                   HighLight.PaddingInfo paddingInfo,
                                                   HighLight.MaskerPaddingInfo maskerPaddingInfo) {

                                    // The tip starts at the card's bottom edge. The rect is then
                                    // inset by list_item_margin_right_left on both sides and by
                                    // list_item_margin_top at the top, with the bottom kept. For
                                    // example, (0,100,1080,400) with 30 and 20 becomes
                                    // (30,120,1050,400).
                                    marginInfo.topMargin = rectF.bottom;
                                    int margin = activity.getResources()
                                            .getDimensionPixelSize(R.dimen.list_item_margin_right_left);
                                    rectF.set(rectF.left + margin, rectF.top
                                                                   + activity.getResources().getDimensionPixelSize(
                            R.dimen.list_item_margin_top), rectF.right - margin, rectF.bottom);
                                }
                            });

            highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                @Override
                public void onClick() {
                    highLight.remove();
                    highLight = null;
                    // highLight was nulled just above, so showAddGuide builds a new overlay. The
                    // card flag is saved only after the add guide has been set up.
                    showAddGuide(addImage);
                    DBUtil.saveGuideToDB("DIY_CARD_GUIDE_FLAG");
                }
            });

            highLight.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnGuideCompleteListener(GuideUtil.OnGuideCompleteListener listener) {
        this.guideCompleteListener = listener;
    }

    public interface OnGuideCompleteListener {
        void onComplete();
    }
}
