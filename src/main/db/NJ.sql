-- NJ.sql: the source of src/main/assets/NJ, the dictionary database that DatabaseHelper copies to
-- NaJiJob.db and reads (cities, job types, majors, search dictionaries, chat and search history).
-- Remake (from the project root):
-- python3 -c "import sqlite3,os;p='src/main/assets/NJ';os.path.exists(p) and os.remove(p);c=sqlite3.connect(p);c.executescript(open('src/main/db/NJ.sql',encoding='utf-8').read());c.close()"
--
-- Codes are strings. City: SuperID '0' = province level; a city's SuperID is its province's
-- CityID, a district's SuperID is its city's CityID. The home tab knows the area codes 114 (its
-- default), 259, 124, 4 and 240. JobType: a category row keeps its code without the leading zero
-- (the app sends '0' + JobID, e.g. '0100'); its jobs have SuperID = that JobID. Professional:
-- ParentID '0' = discipline. Data_Dictionary: the 不限 rows have a NULL DataCode; PUBDATE codes are
-- numbers of days, WORK_YEARS codes are years (不限 is shown as 无工作经验 with the value 0).

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE City (ID INTEGER PRIMARY KEY, CityID TEXT, DisplayName TEXT, SuperID TEXT);
INSERT INTO City VALUES
 (1, '1', '北京市', '0'),
 (2, '4', '上海市', '0'),
 (3, '10', '江苏省', '0'),
 (4, '17', '湖北省', '0'),
 (5, '19', '广东省', '0'),
 (11, '101', '东城区', '1'),
 (12, '102', '西城区', '1'),
 (13, '103', '朝阳区', '1'),
 (14, '104', '海淀区', '1'),
 (21, '401', '黄浦区', '4'),
 (22, '402', '徐汇区', '4'),
 (23, '403', '浦东新区', '4'),
 (31, '124', '南京市', '10'),
 (32, '125', '苏州市', '10'),
 (33, '126', '无锡市', '10'),
 (41, '114', '武汉市', '17'),
 (51, '240', '广州市', '19'),
 (52, '259', '深圳市', '19'),
 (311, '1241', '玄武区', '124'),
 (312, '1242', '秦淮区', '124'),
 (313, '1243', '建邺区', '124'),
 (314, '1244', '鼓楼区', '124'),
 (411, '1141', '江岸区', '114'),
 (412, '1142', '武昌区', '114'),
 (413, '1143', '洪山区', '114'),
 (511, '2401', '天河区', '240'),
 (512, '2402', '越秀区', '240'),
 (521, '2591', '福田区', '259'),
 (522, '2592', '南山区', '259');

CREATE TABLE JobType (ID INTEGER PRIMARY KEY, JobID TEXT, Name TEXT, SuperID TEXT);
INSERT INTO JobType VALUES
 (1, '100', '计算机/互联网', '0'),
 (2, '200', '销售', '0'),
 (3, '300', '财务', '0'),
 (11, '0101', '软件工程师', '100'),
 (12, '0102', '测试工程师', '100'),
 (13, '0103', '网页设计', '100'),
 (21, '0201', '销售代表', '200'),
 (22, '0202', '销售经理', '200'),
 (31, '0301', '会计', '300'),
 (32, '0302', '出纳', '300');

CREATE TABLE Professional (ProfessionalID INTEGER PRIMARY KEY, ChildID TEXT, ParentID TEXT, PName TEXT);
INSERT INTO Professional VALUES
 (1, '02', '0', '经济学'),
 (2, '08', '0', '工学'),
 (3, '12', '0', '管理学'),
 (11, '020401', '02', '国际经济与贸易'),
 (12, '020301', '02', '金融学'),
 (21, '080901', '08', '计算机科学与技术'),
 (22, '080902', '08', '软件工程'),
 (31, '120201', '12', '工商管理'),
 (32, '120203', '12', '会计学');

CREATE TABLE Data_Dictionary (DataType TEXT, DataCode TEXT, DataDisplayName TEXT);
INSERT INTO Data_Dictionary VALUES
 ('CSIZE', NULL, '不限'),
 ('CSIZE', '1', '少于50人'),
 ('CSIZE', '2', '50-150人'),
 ('CSIZE', '3', '150-500人'),
 ('CSIZE', '4', '500-1000人'),
 ('CSIZE', '5', '1000人以上'),
 ('CTYPE', NULL, '不限'),
 ('CTYPE', '1', '国有企业'),
 ('CTYPE', '2', '民营企业'),
 ('CTYPE', '3', '外资企业'),
 ('CTYPE', '4', '合资企业'),
 ('CTYPE', '5', '事业单位'),
 ('DEGREE', NULL, '不限'),
 ('DEGREE', '1', '高中/中专'),
 ('DEGREE', '2', '大专'),
 ('DEGREE', '3', '本科'),
 ('DEGREE', '4', '硕士'),
 ('DEGREE', '5', '博士'),
 ('INDTYPE', '1', '计算机软件'),
 ('INDTYPE', '2', '互联网/电子商务'),
 ('INDTYPE', '3', '通信/电信'),
 ('INDTYPE', '4', '金融/银行/保险'),
 ('INDTYPE', '5', '教育/培训'),
 ('INDTYPE', '6', '房地产/建筑'),
 ('PUBDATE', NULL, '不限'),
 ('PUBDATE', '1', '一天内'),
 ('PUBDATE', '3', '三天内'),
 ('PUBDATE', '7', '一周内'),
 ('PUBDATE', '30', '一个月内'),
 ('SALARY_RANGE', NULL, '不限'),
 ('SALARY_RANGE', '1', '2000元以下'),
 ('SALARY_RANGE', '2', '2000-3999元'),
 ('SALARY_RANGE', '3', '4000-5999元'),
 ('SALARY_RANGE', '4', '6000-7999元'),
 ('SALARY_RANGE', '5', '8000元以上'),
 ('TERM', NULL, '不限'),
 ('TERM', '0', '全职'),
 ('TERM', '1', '兼职'),
 ('TERM', '2', '临时'),
 ('TERM', '3', '实习'),
 ('WORK_YEARS', NULL, '不限'),
 ('WORK_YEARS', '1', '1年'),
 ('WORK_YEARS', '2', '2年'),
 ('WORK_YEARS', '3', '3-4年'),
 ('WORK_YEARS', '5', '5-9年'),
 ('WORK_YEARS', '10', '10年以上');

CREATE TABLE Chat_Info (ID INTEGER PRIMARY KEY AUTOINCREMENT, UserName TEXT, Content TEXT,
 SendTime TEXT, LocationCity TEXT, MarkId TEXT, MessageIsMe TEXT, CurrentUserId TEXT,
 IsAdminMessage TEXT, ChatModuleId TEXT, ChatDate TEXT);

CREATE TABLE Search_Condition_Cache (searchType TEXT, recordNumber INTEGER, special TEXT,
 showOrder TEXT, pageSize TEXT, currentPage TEXT, jobStree TEXT, notCompanyName TEXT,
 notJobName TEXT, corpProp TEXT, jobSalaryRange TEXT, jobDegree TEXT, companySize TEXT,
 pubdate TEXT, jobExperience TEXT, jobProperty TEXT, jobKey TEXT, jobIndustry TEXT, area TEXT,
 jobStation TEXT, isSchoolSearch INTEGER);
