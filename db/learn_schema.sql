-- Schema of src/main/assets/learn.db, the word database the app copies on first start.
--
-- Read from the SQL in tool/db/DBHelper.java, tool/db/CmpDiffVersion.java,
-- setup/UpdateLibraryActivity.java and sync_data/*.java. DBHelper opens the file as
-- version 2 and its onCreate/onUpgrade are empty, so everything below must already exist.
--
-- Column order matters where the code reads by position:
--   * select * / null column lists (Words_Library, Words_Show_Name, Words_Example, books,
--     book_class, book_words, Feedback_Define, Version_Log, Study_Log, delete_words);
--   * the GetNeedSyn* readers and Replace* writers used by the sync files and by
--     CmpDiffVersion's backup/restore (user tables and Var_Config);
--   * the positional patch rows of UpdateLibraryActivity (words_library has 7 values,
--     example_library 3, words_show_name 2, book_class 2, books 3, book_words 3).
-- Keys are unique where the code writes with replace (insert or replace).
-- Integer columns are declared INTEGER: the code binds numbers as strings ("sl_uNextStudyTime < ?"),
-- and only a numeric column affinity makes those compare as numbers.
--
-- Word text read through ProjectCommon.rekey is stored scrambled (see make_learn_db.py):
-- wmc_tData, wme_tData, we_tSentence, we_tTranslation, and the *_tRelatedWords columns.

PRAGMA user_version = 2;

---------------------------------------------------------------------------------------------
-- Settings: name / value / sync flag (0 = changed, waiting for upload; 1 = uploaded).
CREATE TABLE Var_Config (
    vc_tVarName   TEXT PRIMARY KEY,
    vc_tValue     TEXT,
    vc_uNeedSync  INTEGER DEFAULT 0
);

-- Lexicon patch log: GetUpdateLog reads columns 1, 2, 3 as version, date, log.
CREATE TABLE Version_Log (
    vl_uId        INTEGER PRIMARY KEY,
    vl_tLexicon   TEXT UNIQUE,
    vl_tDate      TEXT,
    vl_tLog       TEXT
);

-- Review feedback kinds: 0 not tested yet, 2 know, 3 vague, 4 forget.
-- Read by position: id, ideal value (0..1, drives the next review interval), description.
CREATE TABLE Feedback_Define (
    fd_uID          INTEGER PRIMARY KEY,
    fd_fIdealValue  REAL,
    fd_sDescribe    TEXT
);

---------------------------------------------------------------------------------------------
-- Word library. Columns 0..6 are the patch layout (and GetWordsLibraryMD5 reads them by
-- position: int, 3 texts, 3 ints); the three after them are the ones DBHelper queries by name.
CREATE TABLE Words_Library (
    wl_uWordID         INTEGER PRIMARY KEY,
    wl_tWord           TEXT,
    wl_tPhonetics      TEXT,
    wl_tMeaning        TEXT,
    wl_uExampleID1     INTEGER DEFAULT 0,
    wl_uExampleID2     INTEGER DEFAULT 0,
    wl_uExampleID3     INTEGER DEFAULT 0,
    wl_tPhonetics_USA  TEXT,
    wl_tPhonetics_UK   TEXT,
    wl_uExampleID      INTEGER DEFAULT 0
);
CREATE INDEX idx_Words_Library_word ON Words_Library (wl_tWord);

-- Display form of a word (LoadAllShowName reads id, name by position).
CREATE TABLE Words_Show_Name (
    f_wl_uId   INTEGER PRIMARY KEY,
    wsn_sName  TEXT
);

-- Chinese meanings (scrambled).
CREATE TABLE Words_Meaning_Ch (
    wmc_uMeaingID  INTEGER PRIMARY KEY,
    f_wl_uWordID   INTEGER,
    wmc_tData      TEXT
);
CREATE INDEX idx_Words_Meaning_Ch_word ON Words_Meaning_Ch (f_wl_uWordID);

-- Examples of a Chinese meaning (sentence and translation scrambled with the meaning's word id).
CREATE TABLE Words_Example (
    we_uExampleID    INTEGER PRIMARY KEY,
    we_tSentence     TEXT,
    we_tTranslation  TEXT,
    f_wmc_uMeaingID  INTEGER
);
CREATE INDEX idx_Words_Example_meaning ON Words_Example (f_wmc_uMeaingID);

-- English meanings (scrambled).
CREATE TABLE Words_Meaning_En (
    f_wl_uWordID  INTEGER,
    wme_tData     TEXT
);

-- Word forms, synonyms, similar words, antonyms, paronyms, phrases (all scrambled).
CREATE TABLE Words_Transform (
    f_wl_uWordID      INTEGER,
    wt_tRelatedWords  TEXT
);
CREATE TABLE Words_Synonym (
    f_wl_uWordID      INTEGER,
    ws_tRelatedWords  TEXT
);
CREATE TABLE Words_Similar (
    f_wl_uWordID      INTEGER,
    ws_tRelatedWords  TEXT
);
CREATE TABLE Words_Antonym (
    f_wl_uWordID      INTEGER,
    wa_tRelatedWords  TEXT
);
CREATE TABLE Words_Paronym (
    f_wl_uWordID      INTEGER,
    wa_tRelatedWords  TEXT
);
CREATE TABLE Words_Phrases (
    f_wl_uWordID      INTEGER,
    wp_tRelatedWords  TEXT
);

-- Who edited a word's entry (plain text).
CREATE TABLE Words_Editor (
    f_wl_uWordID  INTEGER,
    we_tNickName  TEXT
);

---------------------------------------------------------------------------------------------
-- Word books.
CREATE TABLE book_class (
    bc_uId    INTEGER PRIMARY KEY,
    bc_sName  TEXT
);
CREATE TABLE books (
    b_uId     INTEGER PRIMARY KEY,
    b_sName   TEXT,
    f_bc_uId  INTEGER
);
-- bw_uId is the word's order inside its book, from 1.
CREATE TABLE book_words (
    f_b_uId   INTEGER,
    f_wl_uId  INTEGER,
    bw_uId    INTEGER,
    PRIMARY KEY (f_b_uId, f_wl_uId)
);

-- Shared best mnemonics (server list, replace by word).
CREATE TABLE excellent_mnemonic (
    em_uWordID     INTEGER PRIMARY KEY,
    em_uHelpRemID  INTEGER,
    em_sInfo       TEXT,
    em_sSharer     TEXT,
    em_uSortID     INTEGER
);

---------------------------------------------------------------------------------------------
-- User data (empty in the shipped file). Column order is the sync / backup layout:
-- key first, data, sync flag last.
CREATE TABLE Study_List (
    sl_uWordID    INTEGER PRIMARY KEY,
    sl_uAddTime   INTEGER,
    sl_uNeedSync  INTEGER DEFAULT 0
);
-- Times are seconds since 2001-01-01 (ProjectCommon.TimeSeconds_2001); 0 = never tested.
CREATE TABLE Study_Log (
    sl_uWordID         INTEGER PRIMARY KEY,
    sl_uLastTestTime   INTEGER DEFAULT 0,
    sl_uNextStudyTime  INTEGER DEFAULT 0,
    sl_uFeedbackID1    INTEGER DEFAULT 0,
    sl_uFeedbackID2    INTEGER DEFAULT 0,
    sl_uFeedbackID3    INTEGER DEFAULT 0,
    sl_uKnowNum        INTEGER DEFAULT 0,
    sl_uVagueNum       INTEGER DEFAULT 0,
    sl_uForgetNum      INTEGER DEFAULT 0,
    sl_uNeedSync       INTEGER DEFAULT 0
);
CREATE TABLE Study_Note (
    sn_uWordID    INTEGER PRIMARY KEY,
    sn_tNote      TEXT,
    sn_uNeedSync  INTEGER DEFAULT 0
);
CREATE TABLE Words_Mnemonic (
    wm_uWordID    INTEGER PRIMARY KEY,
    wm_tMnemonic  TEXT,
    wm_uNeedSync  INTEGER DEFAULT 0
);
CREATE TABLE Words_MyYuFa (
    wm_uWordID    INTEGER PRIMARY KEY,
    wm_tYuFa      TEXT,
    wm_uNeedSync  INTEGER DEFAULT 0
);
CREATE TABLE Words_YuFa (
    wy_uWordID    INTEGER PRIMARY KEY,
    wy_tYuFa      TEXT,
    wy_uNeedSync  INTEGER DEFAULT 0
);

-- Daily logs, keyed by day number (seconds / 86400).
CREATE TABLE Familiarity_Log (
    fl_uTimeID      INTEGER PRIMARY KEY,
    fl_uWordNum1    INTEGER DEFAULT 0,
    fl_uWordNum2    INTEGER DEFAULT 0,
    fl_uWordNum3    INTEGER DEFAULT 0,
    fl_uCountState  INTEGER DEFAULT 0,
    fl_uNeedSync    INTEGER DEFAULT 0
);
CREATE TABLE ForgetWords_Log (
    fl_uTimeID      INTEGER PRIMARY KEY,
    fl_uWordNum     INTEGER DEFAULT 0,
    fl_uCountState  INTEGER DEFAULT 0,
    fl_uNeedSync    INTEGER DEFAULT 0
);
CREATE TABLE IncreasingWord_Log (
    il_uTimeID    INTEGER PRIMARY KEY,
    il_uWordNum   INTEGER DEFAULT 0,
    il_uNeedSync  INTEGER DEFAULT 0
);
CREATE TABLE ReviewWords_Log (
    rl_uTimeID    INTEGER PRIMARY KEY,
    rl_uWordNum   INTEGER DEFAULT 0,
    rl_uNeedSync  INTEGER DEFAULT 0
);

-- Words the user removed from the plan (uploaded on the next backup).
CREATE TABLE delete_words (
    dw_uWordID  INTEGER PRIMARY KEY
);

-- Stubborn-word reminders already scheduled (rw_uRunTime in seconds since 1970).
CREATE TABLE remind_words (
    rw_uWordID   INTEGER PRIMARY KEY,
    rw_uRunTime  INTEGER
);

-- Today's review queue: word id, type (0 reviewed before, 1 new), re-test position.
CREATE TABLE review_list (
    rlt_tWord  INTEGER,
    rlt_uType  INTEGER DEFAULT 0,
    rlt_uPos   INTEGER DEFAULT 0
);
