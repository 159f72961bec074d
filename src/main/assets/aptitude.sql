-- Makes aptitude.db (R.string.database_name): sqlite3 aptitude.db < aptitude.sql
CREATE TABLE top_english_word (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, word_id INTEGER, word TEXT, detail TEXT, is_read INTEGER DEFAULT 0, is_favourite INTEGER DEFAULT 0);
CREATE TABLE current_word (offset INTEGER);
CREATE TABLE Category (id INTEGER PRIMARY KEY AUTOINCREMENT, subject TEXT, category_name TEXT, total_questions INTEGER DEFAULT 0, solved_questions INTEGER DEFAULT 0, last_attampt TEXT DEFAULT '', server_cat_id INTEGER);
CREATE TABLE questions (id INTEGER PRIMARY KEY AUTOINCREMENT, server_cat_id INTEGER, question TEXT, option_a TEXT, option_b TEXT, option_c TEXT, option_d TEXT, ans TEXT, description TEXT);
CREATE TABLE cards_category (id INTEGER PRIMARY KEY AUTOINCREMENT, subject TEXT, category_name TEXT, total_questions INTEGER DEFAULT 0, solved_questions INTEGER DEFAULT 0, last_attampt TEXT DEFAULT '', server_cat_id INTEGER);
CREATE TABLE comprehension_tag (id INTEGER PRIMARY KEY AUTOINCREMENT, server_cat_id INTEGER, name TEXT, exam_name TEXT, comprehension TEXT, add_date TEXT, written_by TEXT, total_questions INTEGER DEFAULT 0);
CREATE TABLE comprehension_questions (id INTEGER PRIMARY KEY AUTOINCREMENT, question TEXT, option_a TEXT, option_b TEXT, option_c TEXT, option_d TEXT, ans TEXT, description TEXT, tag TEXT, is_read INTEGER DEFAULT 0, exam_name TEXT, language TEXT, server_id INTEGER, tag_id INTEGER);
CREATE TABLE theory (id INTEGER PRIMARY KEY, server_id INTEGER, subject TEXT, topic TEXT, heading TEXT, detail TEXT, add_date TEXT, exam_pri INTEGER DEFAULT 0, priority INTEGER DEFAULT 0);
CREATE TABLE last_sync (id INTEGER PRIMARY KEY AUTOINCREMENT, last_sync TEXT, type TEXT);
CREATE TABLE notification (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, value INTEGER);
INSERT INTO notification (type, value) VALUES ('new_comprehension', 1);
