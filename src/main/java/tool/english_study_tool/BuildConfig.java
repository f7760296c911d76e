package tool.english_study_tool;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
