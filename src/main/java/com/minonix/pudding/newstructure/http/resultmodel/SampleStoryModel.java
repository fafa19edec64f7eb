package com.minonix.pudding.newstructure.http.resultmodel;

import java.util.List;

/**
 * Answer with the sample interactive story: questions with their answers, the demo story and the
 * picture of the story (story).
 */
public class SampleStoryModel extends BaseModel {

    public Data data;

    public static class Data {

        public List<QuestionsEntity> questions;

        public DemoEntity demo;

        public String story;

        public static class QuestionsEntity {

            public String question;

            public String answer;

        }

        /**
         * The demo story: resource id in category cid, its name, picture, kinds of interaction, how
         * interactive it is and its duration in seconds.
         */
        public static class DemoEntity {

            public int id;

            public int cid;

            public String name;

            public String story_img;

            public List<String> inter_type;

            public int inter_degree;

            public long duration;

        }
    }
}
