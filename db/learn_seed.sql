-- Seed data of src/main/assets/learn.db (plain text; make_learn_db.py scrambles the columns
-- that the app reads through ProjectCommon.rekey after loading this file).
--
-- A fresh install: the word library, the books, the settings the code needs on a first start,
-- and no user data (no Study_List/Study_Log rows, no run_machine row, so the first start is a
-- first use).

---------------------------------------------------------------------------------------------
-- Settings. vc_uNeedSync = 1: nothing waits for upload on a fresh install.
--   url         base address of the server (the stand-in started by the README on this port)
--   v_client    app version the file belongs to; CmpDiffVersion compares it, as a float, with
--               the manifest's versionName and migrates user data when it is lower
--   v_lexicon   word-library version (parsed as a float by the sync download)
--   ReviewLimitCount / StudyLimitCount   daily review / new-word amounts (the code's defaults)
--   alarm_setting / time_setting         review reminder on, at 20:00 (the settings screen opens
--                                        its time picker only when time_setting holds a time)
--   autoAudio   auto pronounce off
--   show_eg / show_mnemonic              review answer: examples and mnemonic open
INSERT INTO Var_Config (vc_tVarName, vc_tValue, vc_uNeedSync) VALUES
    ('url',              'http://127.0.0.1:8765', 1),
    ('v_client',         '1.0',  1),
    ('v_lexicon',        '1',    1),
    ('ReviewLimitCount', '100',  1),
    ('StudyLimitCount',  '50',   1),
    ('alarm_setting',    '1',    1),
    ('time_setting',     '20:00', 1),
    ('autoAudio',        '0',    1),
    ('show_eg',          '1',    1),
    ('show_mnemonic',    '1',    1);

INSERT INTO Version_Log (vl_uId, vl_tLexicon, vl_tDate, vl_tLog) VALUES
    (1, '1', '2024-01-01', '初始词库：30个常用单词，3个单词本。');

-- Ideal value of each answer, 0..1: >= 0.6 leaves the word out of today's re-test queue, and
-- the value drives the next review interval (know 1.0 -> 2 days, vague 0.5 -> 30 hours,
-- forget 0.0 -> the 22-hour minimum). Id 0 stands for "no earlier answer".
INSERT INTO Feedback_Define (fd_uID, fd_fIdealValue, fd_sDescribe) VALUES
    (0, 0.0, '未测试'),
    (2, 1.0, '认识'),
    (3, 0.5, '模糊'),
    (4, 0.0, '忘记');

---------------------------------------------------------------------------------------------
-- Words: id, word, phonetics (patch layout), short meaning, example ids 1..3, US and UK
-- phonetics, first example id.
INSERT INTO Words_Library (wl_uWordID, wl_tWord, wl_tPhonetics, wl_tMeaning,
        wl_uExampleID1, wl_uExampleID2, wl_uExampleID3,
        wl_tPhonetics_USA, wl_tPhonetics_UK, wl_uExampleID) VALUES
    ( 1, 'apple',     'ˈæpl',       'n. 苹果',                 11,  0, 0, 'ˈæpəl',      'ˈæpl',       11),
    ( 2, 'beautiful', 'ˈbjuːtɪfl',  'adj. 美丽的',             21,  0, 0, 'ˈbjuːtɪfəl', 'ˈbjuːtɪfl',  21),
    ( 3, 'bright',    'braɪt',      'adj. 明亮的；聪明的',     31, 32, 0, 'braɪt',      'braɪt',      31),
    ( 4, 'dark',      'dɑːk',       'adj. 黑暗的；n. 黑暗',    41, 42, 0, 'dɑːrk',      'dɑːk',       41),
    ( 5, 'door',      'dɔː',        'n. 门',                   51,  0, 0, 'dɔːr',       'dɔː',        51),
    ( 6, 'eat',       'iːt',        'v. 吃',                   61,  0, 0, 'iːt',        'iːt',        61),
    ( 7, 'forest',    'ˈfɒrɪst',    'n. 森林',                 71,  0, 0, 'ˈfɔːrɪst',   'ˈfɒrɪst',    71),
    ( 8, 'friend',    'frend',      'n. 朋友',                 81,  0, 0, 'frend',      'frend',      81),
    ( 9, 'good',      'ɡʊd',        'adj. 好的；善良的',       91, 92, 0, 'ɡʊd',        'ɡʊd',        91),
    (10, 'happy',     'ˈhæpi',      'adj. 快乐的',            101,  0, 0, 'ˈhæpi',      'ˈhæpi',     101),
    (11, 'house',     'haʊs',       'n. 房子',                111,  0, 0, 'haʊs',       'haʊs',      111),
    (12, 'kind',      'kaɪnd',      'adj. 友好的；n. 种类',   121,122, 0, 'kaɪnd',      'kaɪnd',     121),
    (13, 'king',      'kɪŋ',        'n. 国王',                131,  0, 0, 'kɪŋ',        'kɪŋ',       131),
    (14, 'little',    'ˈlɪtl',      'adj. 小的；adv. 很少',   141,142, 0, 'ˈlɪtəl',     'ˈlɪtl',     141),
    (15, 'love',      'lʌv',        'v. 爱；n. 爱情',         151,152, 0, 'lʌv',        'lʌv',       151),
    (16, 'mirror',    'ˈmɪrə',      'n. 镜子',                161,  0, 0, 'ˈmɪrər',     'ˈmɪrə',     161),
    (17, 'night',     'naɪt',       'n. 夜晚',                171,  0, 0, 'naɪt',       'naɪt',      171),
    (18, 'old',       'əʊld',       'adj. 老的；旧的',        181,182, 0, 'oʊld',       'əʊld',      181),
    (19, 'poison',    'ˈpɔɪzn',     'n. 毒药；v. 毒害',       191,192, 0, 'ˈpɔɪzən',    'ˈpɔɪzn',    191),
    (20, 'prince',    'prɪns',      'n. 王子',                201,  0, 0, 'prɪns',      'prɪns',     201),
    (21, 'queen',     'kwiːn',      'n. 王后；女王',          211,  0, 0, 'kwiːn',      'kwiːn',     211),
    (22, 'run',       'rʌn',        'v. 跑；经营',            221,222, 0, 'rʌn',        'rʌn',       221),
    (23, 'sleep',     'sliːp',      'v. 睡觉；n. 睡眠',       231,232, 0, 'sliːp',      'sliːp',     231),
    (24, 'small',     'smɔːl',      'adj. 小的',              241,  0, 0, 'smɔːl',      'smɔːl',     241),
    (25, 'tree',      'triː',       'n. 树',                  251,  0, 0, 'triː',       'triː',      251),
    (26, 'walk',      'wɔːk',       'v. 走；散步',            261,  0, 0, 'wɔːk',       'wɔːk',      261),
    (27, 'water',     'ˈwɔːtə',     'n. 水',                  271,  0, 0, 'ˈwɔːtər',    'ˈwɔːtə',    271),
    (28, 'work',      'wɜːk',       'v. 工作；n. 工作',       281,282, 0, 'wɜːrk',      'wɜːk',      281),
    (29, 'young',     'jʌŋ',        'adj. 年轻的',            291,  0, 0, 'jʌŋ',        'jʌŋ',       291),
    (30, 'english',   'ˈɪŋɡlɪʃ',    'n. 英语；adj. 英国的',   301,302, 0, 'ˈɪŋɡlɪʃ',    'ˈɪŋɡlɪʃ',   301);

INSERT INTO Words_Show_Name (f_wl_uId, wsn_sName) VALUES
    ( 1, 'apple'), ( 2, 'beautiful'), ( 3, 'bright'), ( 4, 'dark'), ( 5, 'door'),
    ( 6, 'eat'), ( 7, 'forest'), ( 8, 'friend'), ( 9, 'good'), (10, 'happy'),
    (11, 'house'), (12, 'kind'), (13, 'king'), (14, 'little'), (15, 'love'),
    (16, 'mirror'), (17, 'night'), (18, 'old'), (19, 'poison'), (20, 'prince'),
    (21, 'queen'), (22, 'run'), (23, 'sleep'), (24, 'small'), (25, 'tree'),
    (26, 'walk'), (27, 'water'), (28, 'work'), (29, 'young'), (30, 'English');

-- Chinese meanings: meaning id = word id * 10 + n.
INSERT INTO Words_Meaning_Ch (wmc_uMeaingID, f_wl_uWordID, wmc_tData) VALUES
    ( 11,  1, 'n. 苹果'),
    ( 21,  2, 'adj. 美丽的，漂亮的；美好的'),
    ( 31,  3, 'adj. 明亮的，鲜艳的'),
    ( 32,  3, 'adj. 聪明的，伶俐的'),
    ( 41,  4, 'adj. 黑暗的；深色的'),
    ( 42,  4, 'n. 黑暗；夜色'),
    ( 51,  5, 'n. 门；出入口'),
    ( 61,  6, 'v. 吃；吃饭'),
    ( 71,  7, 'n. 森林，树林'),
    ( 81,  8, 'n. 朋友，友人'),
    ( 91,  9, 'adj. 好的，优良的'),
    ( 92,  9, 'adj. 善良的，友善的'),
    (101, 10, 'adj. 快乐的，幸福的'),
    (111, 11, 'n. 房子，住宅'),
    (121, 12, 'adj. 友好的，亲切的'),
    (122, 12, 'n. 种类，类别'),
    (131, 13, 'n. 国王，君主'),
    (141, 14, 'adj. 小的；年幼的'),
    (142, 14, 'adv. 很少，几乎没有'),
    (151, 15, 'v. 爱，热爱；喜欢'),
    (152, 15, 'n. 爱，爱情'),
    (161, 16, 'n. 镜子'),
    (171, 17, 'n. 夜晚，夜间'),
    (181, 18, 'adj. 老的，年老的'),
    (182, 18, 'adj. 旧的，古老的'),
    (191, 19, 'n. 毒药，毒物'),
    (192, 19, 'v. 毒害，下毒'),
    (201, 20, 'n. 王子，亲王'),
    (211, 21, 'n. 王后；女王'),
    (221, 22, 'v. 跑，奔跑'),
    (222, 22, 'v. 经营，管理'),
    (231, 23, 'v. 睡觉，睡着'),
    (232, 23, 'n. 睡眠'),
    (241, 24, 'adj. 小的，少的'),
    (251, 25, 'n. 树，树木'),
    (261, 26, 'v. 走，步行；散步'),
    (271, 27, 'n. 水'),
    (281, 28, 'v. 工作，劳动'),
    (282, 28, 'n. 工作；作品'),
    (291, 29, 'adj. 年轻的，幼小的'),
    (301, 30, 'n. 英语'),
    (302, 30, 'adj. 英国的；英语的');

-- One example for each Chinese meaning (example id = meaning id).
INSERT INTO Words_Example (we_uExampleID, we_tSentence, we_tTranslation, f_wmc_uMeaingID) VALUES
    ( 11, 'She ate a red apple.',                      '她吃了一个红苹果。',           11),
    ( 21, 'The queen was very beautiful.',             '王后非常美丽。',               21),
    ( 31, 'The sun is bright today.',                  '今天阳光明亮。',               31),
    ( 32, 'He is a bright boy.',                       '他是个聪明的男孩。',           32),
    ( 41, 'The forest was dark and cold.',             '森林又黑又冷。',               41),
    ( 42, 'The children are afraid of the dark.',      '孩子们怕黑。',                 42),
    ( 51, 'Please close the door.',                    '请把门关上。',                 51),
    ( 61, 'We eat breakfast at seven.',                '我们七点吃早饭。',             61),
    ( 71, 'She ran into the forest.',                  '她跑进了森林。',               71),
    ( 81, 'He is my best friend.',                     '他是我最好的朋友。',           81),
    ( 91, 'This is a good book.',                      '这是一本好书。',               91),
    ( 92, 'She has a good heart.',                     '她心地善良。',                 92),
    (101, 'They lived a happy life.',                  '他们过着幸福的生活。',         101),
    (111, 'They live in a small house.',               '他们住在一座小房子里。',       111),
    (121, 'It is kind of you to help me.',             '你帮助我，真是太好了。',       121),
    (122, 'What kind of music do you like?',           '你喜欢哪一类音乐？',           122),
    (131, 'The king had a young daughter.',            '国王有一个年幼的女儿。',       131),
    (141, 'The little girl sang a song.',              '小女孩唱了一首歌。',           141),
    (142, 'He slept very little last night.',          '他昨晚几乎没睡。',             142),
    (151, 'I love my family.',                         '我爱我的家人。',               151),
    (152, 'Love makes us strong.',                     '爱使我们坚强。',               152),
    (161, 'She looked into the mirror.',               '她照了照镜子。',               161),
    (171, 'The stars shine at night.',                 '星星在夜里闪耀。',             171),
    (181, 'The old man lives alone.',                  '那位老人独自生活。',           181),
    (182, 'This is an old castle.',                    '这是一座古老的城堡。',         182),
    (191, 'The apple was full of poison.',             '那个苹果里满是毒药。',         191),
    (192, 'She tried to poison the girl.',             '她企图毒害那个女孩。',         192),
    (201, 'The prince rode a white horse.',            '王子骑着一匹白马。',           201),
    (211, 'The queen spoke to her mirror.',            '王后对着她的镜子说话。',       211),
    (221, 'The dogs run in the park.',                 '狗在公园里奔跑。',             221),
    (222, 'Her father runs a shop.',                   '她父亲经营一家商店。',         222),
    (231, 'The baby is sleeping.',                     '宝宝正在睡觉。',               231),
    (232, 'You need more sleep.',                      '你需要更多睡眠。',             232),
    (241, 'The room is small but clean.',              '房间虽小但很干净。',           241),
    (251, 'A bird sat in the tree.',                   '一只鸟停在树上。',             251),
    (261, 'We walk to school every day.',              '我们每天步行去上学。',         261),
    (271, 'May I have a glass of water?',              '可以给我一杯水吗？',           271),
    (281, 'They work in the mine.',                    '他们在矿井里工作。',           281),
    (282, 'Her work is very good.',                    '她的作品非常好。',             282),
    (291, 'She was young and kind.',                   '她年轻又善良。',               291),
    (301, 'I study English every day.',                '我每天学习英语。',             301),
    (302, 'He likes English tea.',                     '他喜欢英国茶。',               302);

INSERT INTO Words_Meaning_En (f_wl_uWordID, wme_tData) VALUES
    ( 1, 'a round fruit with red, green or yellow skin'),
    ( 2, 'very pleasant to look at or listen to'),
    ( 3, 'full of light; quick to learn'),
    ( 4, 'with little or no light'),
    ( 5, 'a board that opens and closes the way into a room or building'),
    ( 6, 'to put food in your mouth and swallow it'),
    ( 7, 'a large area covered with trees'),
    ( 8, 'a person you know well and like'),
    ( 9, 'of high quality; kind and honest'),
    (10, 'feeling or showing pleasure'),
    (11, 'a building for people to live in'),
    (12, 'friendly and caring; a group of things that are alike'),
    (13, 'the man who rules a country'),
    (14, 'small in size or amount; not much'),
    (15, 'to like someone or something very much'),
    (16, 'a piece of glass in which you can see yourself'),
    (17, 'the time when it is dark outside'),
    (18, 'having lived or existed for a long time'),
    (19, 'something that can kill you or make you ill'),
    (20, 'the son of a king or queen'),
    (21, 'the wife of a king, or a woman who rules a country'),
    (22, 'to move fast on your feet; to manage a business'),
    (23, 'to rest with your eyes closed'),
    (24, 'not large in size or amount'),
    (25, 'a tall plant with a trunk and branches'),
    (26, 'to move along on foot'),
    (27, 'the clear liquid in rain, rivers and seas'),
    (28, 'to do a job; the things you make or do'),
    (29, 'having lived a short time'),
    (30, 'the language of England and many other countries');

INSERT INTO Words_Transform (f_wl_uWordID, wt_tRelatedWords) VALUES
    ( 1, '复数：apples'),
    ( 2, '比较级：more beautiful；副词：beautifully；名词：beauty'),
    ( 3, '比较级：brighter；副词：brightly；名词：brightness'),
    ( 4, '比较级：darker；名词：darkness；动词：darken'),
    ( 5, '复数：doors'),
    ( 6, '过去式：ate；过去分词：eaten；现在分词：eating'),
    ( 7, '复数：forests'),
    ( 8, '复数：friends；形容词：friendly；名词：friendship'),
    ( 9, '比较级：better；最高级：best'),
    (10, '比较级：happier；副词：happily；名词：happiness'),
    (11, '复数：houses'),
    (12, '比较级：kinder；副词：kindly；名词：kindness'),
    (13, '复数：kings；名词：kingdom'),
    (14, '比较级：less / littler；最高级：least / littlest'),
    (15, '过去式：loved；形容词：lovely；名词：lover'),
    (16, '复数：mirrors'),
    (17, '复数：nights；副词：nightly'),
    (18, '比较级：older / elder；最高级：oldest / eldest'),
    (19, '形容词：poisonous；过去式：poisoned'),
    (20, '复数：princes；阴性：princess'),
    (21, '复数：queens'),
    (22, '过去式：ran；过去分词：run；现在分词：running'),
    (23, '过去式：slept；形容词：sleepy；asleep'),
    (24, '比较级：smaller；最高级：smallest'),
    (25, '复数：trees'),
    (26, '过去式：walked；现在分词：walking'),
    (27, '复数：waters'),
    (28, '过去式：worked；名词：worker'),
    (29, '比较级：younger；最高级：youngest'),
    (30, '名词：Englishman');

INSERT INTO Words_Synonym (f_wl_uWordID, ws_tRelatedWords) VALUES
    ( 2, 'pretty, lovely, handsome'),
    ( 3, 'shining, clever, smart'),
    ( 4, 'dim, black, gloomy'),
    ( 6, 'have, consume, dine'),
    ( 7, 'wood, woods, jungle'),
    ( 8, 'companion, mate, pal'),
    ( 9, 'fine, nice, kind'),
    (10, 'glad, cheerful, joyful'),
    (11, 'home, dwelling, building'),
    (12, 'gentle, friendly, sort, type'),
    (13, 'ruler, monarch'),
    (14, 'small, tiny'),
    (15, 'like, adore, affection'),
    (18, 'aged, elderly, ancient'),
    (19, 'venom, toxin'),
    (22, 'race, dash, manage'),
    (23, 'rest, nap, slumber'),
    (24, 'little, tiny'),
    (26, 'stroll, step, march'),
    (28, 'job, labour, task'),
    (29, 'youthful, little');

INSERT INTO Words_Antonym (f_wl_uWordID, wa_tRelatedWords) VALUES
    ( 2, 'ugly'),
    ( 3, 'dark, dull'),
    ( 4, 'bright, light'),
    ( 9, 'bad, evil'),
    (10, 'sad, unhappy'),
    (12, 'cruel, unkind'),
    (13, 'queen'),
    (14, 'big, much'),
    (15, 'hate'),
    (17, 'day'),
    (18, 'young, new'),
    (20, 'princess'),
    (21, 'king'),
    (22, 'walk'),
    (23, 'wake'),
    (24, 'large, big'),
    (26, 'run'),
    (28, 'rest, play'),
    (29, 'old');

INSERT INTO Words_Similar (f_wl_uWordID, ws_tRelatedWords) VALUES
    ( 1, 'apply, ample'),
    ( 3, 'bight, fright'),
    ( 5, 'floor, poor'),
    ( 7, 'honest, rest'),
    ( 8, 'fiend, fried'),
    (11, 'horse, mouse'),
    (13, 'kind, ring'),
    (16, 'error, terror'),
    (17, 'knight, light'),
    (20, 'price, princess'),
    (21, 'green, queer'),
    (23, 'steep, sheep'),
    (25, 'three, free'),
    (26, 'talk, wall'),
    (28, 'word, world');

INSERT INTO Words_Paronym (f_wl_uWordID, wa_tRelatedWords) VALUES
    ( 2, 'beauty, beautify'),
    ( 8, 'friendly, friendship'),
    (10, 'happiness, happily'),
    (12, 'kindness, kindly'),
    (13, 'kingdom'),
    (19, 'poisonous'),
    (28, 'worker, workshop');

INSERT INTO Words_Phrases (f_wl_uWordID, wp_tRelatedWords) VALUES
    ( 1, 'the apple of one''s eye 掌上明珠；apple pie 苹果派'),
    ( 3, 'bright future 光明的前途；look on the bright side 往好处想'),
    ( 4, 'in the dark 在黑暗中；一无所知'),
    ( 5, 'next door 隔壁；open the door to 为……开门'),
    ( 6, 'eat up 吃光；eat out 在外面吃饭'),
    ( 8, 'make friends with 与……交朋友；a friend in need 患难之交'),
    ( 9, 'be good at 擅长；for good 永远'),
    (11, 'at my house 在我家'),
    (12, 'a kind of 一种；kind of 有点儿'),
    (14, 'a little 一点儿；little by little 逐渐地'),
    (15, 'fall in love with 爱上；in love 相爱'),
    (17, 'at night 在夜里；good night 晚安'),
    (22, 'run away 逃跑；run out of 用完'),
    (23, 'go to sleep 入睡'),
    (26, 'take a walk 散步；walk along 沿着……走'),
    (27, 'a glass of water 一杯水'),
    (28, 'at work 在工作；work out 解决；算出'),
    (30, 'in English 用英语');

INSERT INTO Words_Editor (f_wl_uWordID, we_tNickName) VALUES
    ( 1, '词库编辑组'),
    (16, '词库编辑组'),
    (21, '词库编辑组');

---------------------------------------------------------------------------------------------
-- Word books.
INSERT INTO book_class (bc_uId, bc_sName) VALUES
    (1, '基础词汇'),
    (2, '考试词汇');

INSERT INTO books (b_uId, b_sName, f_bc_uId) VALUES
    (1, '童话故事词汇', 1),
    (2, '日常生活词汇', 1),
    (3, '四级核心词汇', 2);

-- bw_uId: the word's order in its book, from 1.
INSERT INTO book_words (f_b_uId, f_wl_uId, bw_uId) VALUES
    (1, 21,  1), (1, 16,  2), (1,  2,  3), (1, 13,  4), (1,  7,  5), (1, 14,  6),
    (1, 11,  7), (1, 12,  8), (1,  1,  9), (1, 19, 10), (1, 23, 11), (1, 20, 12),
    (2,  6,  1), (2, 27,  2), (2, 11,  3), (2,  5,  4), (2,  8,  5), (2,  9,  6),
    (2, 10,  7), (2, 17,  8), (2, 18,  9), (2, 22, 10), (2, 24, 11), (2, 25, 12),
    (2, 26, 13), (2, 28, 14), (2, 29, 15), (2, 15, 16), (2, 30, 17),
    (3,  3,  1), (3,  4,  2), (3, 12,  3), (3,  2,  4), (3, 15,  5), (3, 19,  6),
    (3, 16,  7), (3,  7,  8), (3, 28,  9), (3, 30, 10);

-- Two shared mnemonics (the server's update_excellent_mnemonic adds more).
INSERT INTO excellent_mnemonic (em_uWordID, em_uHelpRemID, em_sInfo, em_sSharer, em_uSortID) VALUES
    ( 1, 1, 'apple：一个(a)苹果，两个p像两颗苹果挂在树上。', '词库编辑组', 2),
    (16, 2, 'mirror：镜子里的单词左右对称，mir-ror 像照镜子。', '词库编辑组', 1);
