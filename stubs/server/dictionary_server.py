#!/usr/bin/env python3
"""Stand-in for the dictionary server, which can't be had here.

Written from the app's callers alone. It serves, from its own data folder, on loopback only:
  /dictionaries/index.xml        the dictionaries it offers (DictionaryIndex.fetchIndex)
  /downloads/<key>.gz            the gzip of a dictionary database, with byte ranges
                                 (DownloadManager.downloadDictionary)
  /search/<pair>?query=|bitextid= example sentences from its corpus, signed as
                                 DictionaryController.computeSignature signs them
Start: python3 stubs/server/dictionary_server.py [--port 47631] [--data stubs/server/data]
"""
import argparse
import gzip
import hashlib
import html
import os
import re
import sqlite3
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SIGNATURE_NUMBER = 3203386110


def md5_hex(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest().upper()


class Dictionary:
    """One dictionary database of the data folder, its archive and its sentence corpus."""

    def __init__(self, data, pair, version, time):
        self.pair, self.version, self.time = pair, int(version), time
        self.path = os.path.join(data, pair + ".db")
        with open(self.path, "rb") as f:
            raw = f.read()
        self.archive = gzip.compress(raw, 9, mtime=0)
        self.size = len(raw)
        with sqlite3.connect(self.path) as db:
            self.count = db.execute("SELECT COUNT(*) FROM dictionary_entry").fetchone()[0]
        corpus = os.path.join(data, pair + ".tsv")
        with open(corpus, encoding="utf-8") as f:
            self.sentences = [line.rstrip("\n").split("\t") for line in f if line.strip()]

    def key(self):
        # The client formats the time in its own zone; this server's times are in UTC.
        return md5_hex("%s:%s:%s:%d:%d:%d" % (self.pair[:2], self.pair[2:], self.time,
                                              self.count, self.size, self.version))

    def entry(self, entry_id):
        with sqlite3.connect(self.path) as db:
            return db.execute("SELECT from_text, to_text FROM dictionary_entry WHERE id = ?",
                              (entry_id,)).fetchone()


def load(data):
    dictionaries = {}
    with open(os.path.join(data, "dictionaries.tsv"), encoding="utf-8") as f:
        for line in f.read().splitlines()[1:]:
            pair, version, time = line.split("\t")
            dictionaries[pair] = Dictionary(data, pair, version, time)
    return dictionaries


def mark(sentence, terms):
    """Wraps each word that holds a term in <b>: weight 5 for the whole word, 3 for a part.

    Returns the marked-up sentence and the number of marked words."""
    words = re.split(r"(\w+)", sentence)
    marked = 0
    for i in range(1, len(words), 2):
        word = words[i].lower()
        weight = 5 if word in terms else 3 if any(len(t) > 2 and t in word for t in terms) else 0
        words[i] = html.escape(words[i], quote=False)
        if weight:
            words[i] = '<b class="w%d">%s</b>' % (weight, words[i])
            marked += 1
    for i in range(0, len(words), 2):
        words[i] = html.escape(words[i], quote=False)
    return "".join(words), marked


def find_sentences(dictionary, source_terms, target_terms):
    """Scores each sentence pair by the share of its words that hold a term, best first."""
    found = []
    for number, (source, target, source_url, target_url) in enumerate(dictionary.sentences):
        marked_source, hits_source = mark(source, source_terms)
        marked_target, hits_target = mark(target, target_terms)
        hits = hits_source + hits_target
        if hits:
            words = len(re.findall(r"\w+", source + " " + target))
            found.append((round(hits / words, 3), number + 1, marked_source, marked_target,
                          source_url, target_url))
    found.sort(key=lambda f: (-f[0], f[1]))
    return found


def record(found):
    score, number, source, target, source_url, target_url = found
    return "#%d\n%s\n%s\n%s\n%s\n%s\n\n" % (number, source, target, source_url, target_url, score)


def words(text):
    return set(re.findall(r"\w+", text.lower()))


class Handler(BaseHTTPRequestHandler):
    dictionaries = {}

    def send(self, status, body, content_type="text/plain; charset=ISO-8859-1", headers=()):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        parts = url.path.strip("/").split("/")
        if parts == ["dictionaries", "index.xml"]:
            self.index()
        elif len(parts) == 2 and parts[0] == "downloads" and parts[1].endswith(".gz"):
            self.archive(parts[1][:-3])
        elif len(parts) == 2 and parts[0] == "search" and parts[1] in self.dictionaries:
            self.search(self.dictionaries[parts[1]],
                        urllib.parse.parse_qs(url.query, encoding="ISO-8859-1"))
        else:
            self.send(404, b"not found")

    def index(self):
        xml = ['<?xml version="1.0" encoding="UTF-8"?>', "<index>"]
        for d in self.dictionaries.values():
            xml.append('    <dictionary from="%s" to="%s" time="%s" count="%d" size="%d" '
                       'compressed-size="%d" version="%d" />'
                       % (d.pair[:2], d.pair[2:], d.time, d.count, d.size, len(d.archive),
                          d.version))
        xml.append("</index>\n")
        self.send(200, "\n".join(xml).encode("utf-8"), "text/xml; charset=UTF-8")

    def archive(self, key):
        found = [d for d in self.dictionaries.values() if d.key() == key]
        if not found:
            self.send(404, b"unknown archive")
            return
        data = found[0].archive
        match = re.fullmatch(r"bytes=(\d+)-", self.headers.get("Range", ""))
        if not match:
            self.send(200, data, "application/gzip")
            return
        start = int(match.group(1))
        if start >= len(data):
            self.send(416, b"", headers=[("Content-Range", "bytes */%d" % len(data))])
            return
        self.send(206, data[start:], "application/gzip",
                  [("Content-Range", "bytes %d-%d/%d" % (start, len(data) - 1, len(data)))])

    def search(self, dictionary, params):
        def param(name):
            return params.get(name, [None])[0]
        subject = param("query") if param("query") is not None else param("bitextid")
        device = param("device")
        if subject is None or device is None or param("sign") != md5_hex(
                "%s)+%d+(%s" % (subject, SIGNATURE_NUMBER, device)):
            self.send(403, b"wrong signature")
            return
        if param("query") is not None:
            terms = words(subject)
            found = find_sentences(dictionary, terms, terms)
        else:
            entry = dictionary.entry(int(subject)) if subject.isdigit() else None
            if entry is None:
                self.send(404, b"unknown entry")
                return
            found = find_sentences(dictionary, words(entry[0]), words(entry[1]))
        body = "".join(record(f) for f in found[:20])
        self.send(200, body.encode("ISO-8859-1", "replace"))

    def log_message(self, format, *args):
        pass


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Dictionary server stand-in, on loopback.")
    parser.add_argument("--port", type=int, default=int(os.environ.get("PELVETO_SERVER_PORT", 47631)))
    parser.add_argument("--data", default=os.path.join(here, "data"))
    args = parser.parse_args()
    Handler.dictionaries = load(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("dictionary server on 127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
