-- The bundled lessons database. The build turns this text into assets/german_database_bsm.db.
-- No indexes: the app reads each column with its own query and pairs the rows by position.
CREATE TABLE App_Information (version_number INTEGER);
INSERT INTO App_Information VALUES (1);

CREATE TABLE A1_Archive (titles TEXT, sections TEXT);
INSERT INTO A1_Archive VALUES ('Begrüßung - التحية', 'A1_01'), ('Zahlen - الأرقام', 'A1_02');
CREATE TABLE A2_Archive (titles TEXT, sections TEXT);
INSERT INTO A2_Archive VALUES ('Familie - العائلة', 'A2_01'), ('Einkaufen - التسوق', 'A2_07');
CREATE TABLE B1_Archive (titles TEXT, sections TEXT);
INSERT INTO B1_Archive VALUES ('Arbeit - العمل', 'B1_01');
CREATE TABLE C1_Archive (titles TEXT, sections TEXT);
INSERT INTO C1_Archive VALUES ('Gesellschaft - المجتمع', 'C1_01');
CREATE TABLE Q_Archive (titles TEXT, sections TEXT);
INSERT INTO Q_Archive VALUES ('Das kleine Buch - الكتاب الصغير', 'Q_01');

CREATE TABLE G_Archive (titles TEXT, sections TEXT, forms TEXT);
INSERT INTO G_Archive VALUES ('Artikel - أدوات التعريف', 'G_01', '0'), ('Verben - الأفعال', 'G_Verbs', '1');
CREATE TABLE G_Verbs_Archive (titles TEXT, sections TEXT);
INSERT INTO G_Verbs_Archive VALUES ('Präsens - المضارع', 'G_02');
CREATE TABLE B2_A_Archive (titles TEXT, sections TEXT, forms TEXT);
INSERT INTO B2_A_Archive VALUES ('Beruf - المهنة', 'B2_01', '0'), ('Reisen - السفر', 'B2_Travel', '1');
CREATE TABLE B2_Travel_Archive (titles TEXT, sections TEXT);
INSERT INTO B2_Travel_Archive VALUES ('Am Bahnhof - في المحطة', 'B2_02');

CREATE TABLE A1_01 (german TEXT, arab TEXT);
INSERT INTO A1_01 VALUES ('Guten Morgen!', 'صباح الخير!'), ('Wie geht es dir?', 'كيف حالك؟'), ('Ich heiße Anna.', 'اسمي آنا.');
CREATE TABLE A1_02 (german TEXT, arab TEXT);
INSERT INTO A1_02 VALUES ('Ich habe zwei Brüder.', 'لدي أخوان.'), ('Das kostet drei Euro.', 'هذا يكلف ثلاثة يورو.');
CREATE TABLE A2_01 (german TEXT, arab TEXT);
INSERT INTO A2_01 VALUES ('Meine Mutter ist Lehrerin.', 'أمي معلمة.'), ('Wir besuchen unsere Großeltern.', 'نحن نزور أجدادنا.');
CREATE TABLE A2_07 (german TEXT, arab TEXT);
INSERT INTO A2_07 VALUES ('Ich kaufe Brot.', 'أنا أشتري الخبز.'), ('Wo ist der Supermarkt?', 'أين السوبرماركت؟'), ('Kann ich mit Karte zahlen?', 'هل يمكنني الدفع بالبطاقة؟');
CREATE TABLE B1_01 (german TEXT, arab TEXT);
INSERT INTO B1_01 VALUES ('Ich suche eine neue Stelle.', 'أبحث عن وظيفة جديدة.'), ('Die Besprechung beginnt um neun Uhr.', 'يبدأ الاجتماع في الساعة التاسعة.');
CREATE TABLE C1_01 (german TEXT, arab TEXT);
INSERT INTO C1_01 VALUES ('Die Gesellschaft verändert sich schnell.', 'المجتمع يتغير بسرعة.'), ('Bildung ist der Schlüssel zur Integration.', 'التعليم هو مفتاح الاندماج.');
CREATE TABLE Q_01 (german TEXT, arab TEXT);
INSERT INTO Q_01 VALUES ('Das Buch liegt auf dem Tisch.', 'الكتاب على الطاولة.'), ('Ich lese jeden Abend.', 'أقرأ كل مساء.');
CREATE TABLE G_01 (german TEXT, arab TEXT);
INSERT INTO G_01 VALUES ('der Mann, die Frau, das Kind', 'الرجل، المرأة، الطفل'), ('ein Haus, eine Stadt', 'بيت، مدينة');
CREATE TABLE G_02 (german TEXT, arab TEXT);
INSERT INTO G_02 VALUES ('Ich spiele Fußball.', 'أنا ألعب كرة القدم.'), ('Du lernst Deutsch.', 'أنت تتعلم الألمانية.');
CREATE TABLE B2_01 (german TEXT, arab TEXT);
INSERT INTO B2_01 VALUES ('Ich arbeite als Ingenieur.', 'أعمل مهندسا.'), ('Mein Vertrag endet im Mai.', 'ينتهي عقدي في مايو.');
CREATE TABLE B2_02 (german TEXT, arab TEXT);
INSERT INTO B2_02 VALUES ('Der Zug hat Verspätung.', 'القطار متأخر.'), ('Auf welchem Gleis fährt der Zug ab?', 'من أي رصيف يغادر القطار؟');

CREATE TABLE S_Story (titles_ar TEXT NOT NULL, titles_gr TEXT, description_ar TEXT, description_gr TEXT);
INSERT INTO S_Story VALUES
 ('الثعلب والعنب', 'Der Fuchs und die Trauben',
  'رأى ثعلب جائع عنبا معلقا عاليا. قفز مرارا لكنه لم يصل إليه. فقال: العنب حامض على أي حال.',
  'Ein hungriger Fuchs sah Trauben hoch oben hängen. Er sprang immer wieder, aber er erreichte sie nicht. Da sagte er: Die Trauben sind sowieso sauer.'),
 ('الأسد والفأر', 'Der Löwe und die Maus',
  'أطلق أسد سراح فأر صغير. وفي يوم ما وقع الأسد في شبكة، فقرض الفأر الحبال وأنقذه.',
  'Ein Löwe ließ eine kleine Maus frei. Eines Tages fiel der Löwe in ein Netz, und die Maus nagte die Seile durch und rettete ihn.');

CREATE TABLE All_Tables (titles TEXT, sections TEXT);
INSERT INTO All_Tables VALUES ('A1 - Begrüßung', 'A1_01'), ('A2 - Einkaufen', 'A2_07'), ('B1 - Arbeit', 'B1_01');
CREATE TABLE All_Tables_Notifications (sections TEXT);
INSERT INTO All_Tables_Notifications VALUES ('A1_01'), ('A2_07');
