#!/usr/bin/env python3
"""Build src/main/assets/learn.db from db/learn_schema.sql and db/learn_seed.sql.

The seed holds plain text. The app reads some word-table columns through
ProjectCommon.rekey(text, wordID), which undoes a word-id-seeded shuffle of the
characters; this script stores those columns shuffled (the inverse of rekey), so
rekey gives the plain text back.

Usage: python3 db/make_learn_db.py [output path]
"""

import os
import sqlite3
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
SCHEMA = os.path.join(HERE, "learn_schema.sql")
SEED = os.path.join(HERE, "learn_seed.sql")
OUTPUT = os.path.join(ROOT, "src", "main", "assets", "learn.db")

# Columns read through ProjectCommon.rekey: (table, column, SQL giving the word id of the row).
SCRAMBLED = [
    ("Words_Meaning_Ch", "wmc_tData", "f_wl_uWordID"),
    ("Words_Meaning_En", "wme_tData", "f_wl_uWordID"),
    ("Words_Transform", "wt_tRelatedWords", "f_wl_uWordID"),
    ("Words_Synonym", "ws_tRelatedWords", "f_wl_uWordID"),
    ("Words_Similar", "ws_tRelatedWords", "f_wl_uWordID"),
    ("Words_Antonym", "wa_tRelatedWords", "f_wl_uWordID"),
    ("Words_Paronym", "wa_tRelatedWords", "f_wl_uWordID"),
    ("Words_Phrases", "wp_tRelatedWords", "f_wl_uWordID"),
    # Examples are read with the id of the word that owns their meaning.
    ("Words_Example", "we_tSentence",
     "(select f_wl_uWordID from Words_Meaning_Ch where wmc_uMeaingID = f_wmc_uMeaingID)"),
    ("Words_Example", "we_tTranslation",
     "(select f_wl_uWordID from Words_Meaning_Ch where wmc_uMeaingID = f_wmc_uMeaingID)"),
]


def _int32(value):
    value &= 0xFFFFFFFF
    return value - 0x100000000 if value >= 0x80000000 else value


def _swap_positions(length, word_id):
    """The positions rekey swaps with, computed with Java int arithmetic."""
    seed = _int32(word_id + 1441)
    positions = []
    for _ in range((length + 1) // 2):
        seed = _int32(seed * 214013 + 2531011)
        positions.append(((seed >> 16) & 0x7FFF) % length)
    return positions


def _check_text(text):
    # rekey works on Java chars (UTF-16 units); with BMP text a Python character is one of them.
    for ch in text:
        if ord(ch) > 0xFFFF:
            raise ValueError("text outside the BMP cannot be stored: %r" % text)


def rekey(text, word_id):
    """ProjectCommon.rekey: turns stored text into display text."""
    if text is None or len(text) < 3:
        return text
    _check_text(text)
    chars = list(text)
    positions = _swap_positions(len(chars), word_id)
    for i in range(len(positions) - 1, -1, -1):
        chars[i], chars[positions[i]] = chars[positions[i]], chars[i]
    return "".join(chars)


def scramble(text, word_id):
    """Inverse of rekey: turns display text into stored text."""
    if text is None or len(text) < 3:
        return text
    _check_text(text)
    chars = list(text)
    positions = _swap_positions(len(chars), word_id)
    for i in range(len(positions)):
        chars[i], chars[positions[i]] = chars[positions[i]], chars[i]
    return "".join(chars)


def build(output):
    with open(SCHEMA, encoding="utf-8") as f:
        schema = f.read()
    with open(SEED, encoding="utf-8") as f:
        seed = f.read()

    os.makedirs(os.path.dirname(output), exist_ok=True)
    for suffix in ("", "-journal", "-wal", "-shm"):
        if os.path.exists(output + suffix):
            os.remove(output + suffix)

    conn = sqlite3.connect(output)
    conn.create_function("scramble", 2, scramble, deterministic=True)
    conn.create_function("rekey", 2, rekey, deterministic=True)
    conn.executescript(schema)
    conn.executescript(seed)

    plain = {}
    for table, column, word_id in SCRAMBLED:
        plain[(table, column)] = conn.execute(
            "select rowid, %s from %s order by rowid" % (column, table)).fetchall()
        conn.execute("update %s set %s = scramble(%s, %s)" % (table, column, column, word_id))
    conn.commit()

    # The app's reading must give the seed text back.
    for table, column, word_id in SCRAMBLED:
        back = conn.execute("select rowid, rekey(%s, %s) from %s order by rowid"
                            % (column, word_id, table)).fetchall()
        if back != plain[(table, column)]:
            raise SystemExit("rekey does not restore %s.%s" % (table, column))

    conn.execute("vacuum")
    version = conn.execute("pragma user_version").fetchone()[0]
    conn.close()
    if version != 2:
        raise SystemExit("user_version is %d, expected 2" % version)
    return output


if __name__ == "__main__":
    out = build(sys.argv[1] if len(sys.argv) > 1 else OUTPUT)
    print("wrote", out)
