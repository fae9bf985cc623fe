package com.soldavia.dogbreedidentifier_dogscanner;

public final class R {

    public static final class color {
        public static int black = 2130903042;
        public static int purple_200 = 2130903047;
        public static int purple_500 = 2130903048;
        public static int purple_700 = 2130903049;
        public static int teal_200 = 2130903050;
        public static int teal_700 = 2130903051;
        public static int white = 2130903054;

        private color() {
        }
    }

    public static final class drawable {
        public static int dog_scanner = 2131034113;
        public static int dogs = 2131034114;
        public static int ic_launcher_background = 2131034121;
        public static int ic_launcher_foreground = 2131034122;

        private drawable() {
        }
    }

    public static final class font {
        public static int kanitbold = 2131099648;
        public static int kanitmedium = 2131099649;
        public static int kanitregular = 2131099650;
        public static int kanitsemibold = 2131099651;

        private font() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131361792;
        public static int ic_launcher_foreground = 2131361793;
        public static int ic_launcher_round = 2131361794;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131427329;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_DogBreedIdentifierDogScanner = 2131492872;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131623936;
        public static int data_extraction_rules = 2131623937;

        private xml() {
        }
    }

    private R() {
    }
}
