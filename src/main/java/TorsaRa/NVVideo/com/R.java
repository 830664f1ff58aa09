package TorsaRa.NVVideo.com;

public final class R {
    public static final class anim {
        public static final int transactivity=0x7f040000;
        public static final int zoomin=0x7f040001;
        public static final int zoomout=0x7f040002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int chn_button_style=0x7f020000;
        public static final int chn_selected_button_style=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int login_bg=0x7f020003;
        public static final int login_button_style=0x7f020004;
        public static final int login_image=0x7f020005;
        public static final int play_face=0x7f020006;
        public static final int tool_button_style=0x7f020007;
        public static final int tool_image=0x7f020008;
        public static final int top_image=0x7f020009;
        public static final int welcome_image=0x7f02000a;
    }
    public static final class id {
        public static final int TextViewPassword=0x7f070007;
        public static final int TextViewServer=0x7f070001;
        public static final int buttonBackToLogin=0x7f070012;
        public static final int buttonLogin=0x7f070009;
        public static final int buttonQualityDes=0x7f070014;
        public static final int buttonQualityInc=0x7f070016;
        public static final int buttonStop=0x7f070013;
        public static final int checkBoxUserMRMode=0x7f07000a;
        public static final int editTextDomain=0x7f070002;
        public static final int editTextPassword=0x7f070008;
        public static final int editTextPort=0x7f070004;
        public static final int editTextQuanlity=0x7f070015;
        public static final int editTextUsername=0x7f070006;
        public static final int frameLayout2=0x7f07000d;
        public static final int imageViewShowArea=0x7f07000e;
        public static final int layoutlogin=0x7f070000;
        public static final int linearLayoutBottomBar=0x7f070011;
        public static final int main=0x7f07000b;
        public static final int scrollViewChnSelectPanel=0x7f07000f;
        public static final int tableLayoutChnSelectPane=0x7f070010;
        public static final int textViewPort=0x7f070003;
        public static final int textViewTop=0x7f07000c;
        public static final int textViewUsername=0x7f070005;
    }
    public static final class layout {
        public static final int loginlayout=0x7f030000;
        public static final int main=0x7f030001;
        public static final int playlayout=0x7f030002;
    }
    public static final class string {
        public static final int Alert_Cancel=0x7f050020;
        public static final int Alert_OK=0x7f050008;
        public static final int Alert_Title=0x7f050007;
        public static final int Notice_ConnectTimeout=0x7f05000a;
        public static final int Notice_DomainIsNULL=0x7f050004;
        public static final int Notice_LoginFailed=0x7f050009;
        public static final int Notice_Login_DVR_IS_OLD_VERSION=0x7f05001f;
        public static final int Notice_Login_DVR_OFFLINE=0x7f05001e;
        public static final int Notice_Login_Fail_Mismatch=0x7f05001c;
        public static final int Notice_Login_Fail_Unreachable=0x7f05001d;
        public static final int Notice_MRServerIsNULL=0x7f050022;
        public static final int Notice_PasswordIsNULL=0x7f050006;
        public static final int Notice_PortIsNULL=0x7f05000b;
        public static final int Notice_UsernameIsNULL=0x7f050005;
        public static final int Notification_Playing_Chn=0x7f050019;
        public static final int Notification_To_Login=0x7f050018;
        public static final int StrPause=0x7f05000f;
        public static final int Str_Chn=0x7f050010;
        public static final int Str_IMG_Quality_DES=0x7f050013;
        public static final int Str_IMG_Quality_INC=0x7f050012;
        public static final int Str_Login=0x7f050002;
        public static final int Str_MRServer=0x7f050021;
        public static final int Str_Notic_Close_APP=0x7f05001a;
        public static final int Str_Password=0x7f050017;
        public static final int Str_PlayingChn=0x7f05000e;
        public static final int Str_Port=0x7f050015;
        public static final int Str_Select_To_Play=0x7f05000d;
        public static final int Str_Server=0x7f050014;
        public static final int Str_Stop=0x7f050011;
        public static final int Str_Username=0x7f050016;
        public static final int Str_back=0x7f050003;
        public static final int UseMRMode=0x7f05001b;
        public static final int UserMRMode=0x7f050023;
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int str_Logining=0x7f05000c;
    }
}
