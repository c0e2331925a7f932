// Stand-in for the BelmeTix backend: builds the PDF, EPUB, PNG and MP4 files it serves. Used by
// tests and the README's start command.
package com.belmetix.stubs.backend

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal class ServedFile(val bytes: ByteArray, val mimeType: String)

internal object Files {

    /** A Letter-size PDF with one page per entry of [pages], in Helvetica, with a correct xref. */
    fun pdf(pages: List<String>): ByteArray {
        val objects = mutableListOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        )
        pages.forEachIndexed { i, text ->
            val content = buildString {
                append("BT /F1 13 Tf 18 TL 60 740 Td\n")
                text.lines().flatMap { wrap(it, 70) }.forEach { line ->
                    val escaped = line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                    append("($escaped) Tj T*\n")
                }
                append("ET\n")
            }
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] " +
                "/Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * i} 0 R >>"
            objects += "<< /Length ${content.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n${content}endstream"
        }
        val out = ByteArrayOutputStream()
        fun write(s: String) = out.write(s.toByteArray(Charsets.ISO_8859_1))
        write("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body ->
            out.size().also { write("${i + 1} 0 obj\n$body\nendobj\n") }
        }
        val xref = out.size()
        write("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { write("%010d 00000 n \n".format(it)) }
        write("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toByteArray()
    }

    /** An EPUB 3 zip: stored mimetype first, container, package document, nav and one XHTML per chapter. */
    fun epub(book: CatalogBook, chapters: List<CatalogChapter>): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            val mimetype = "application/epub+zip".toByteArray(Charsets.US_ASCII)
            zip.putNextEntry(ZipEntry("mimetype").apply {
                method = ZipEntry.STORED
                size = mimetype.size.toLong()
                crc = CRC32().apply { update(mimetype) }.value
            })
            zip.write(mimetype)
            fun add(name: String, text: String) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray(Charsets.UTF_8))
            }
            add(
                "META-INF/container.xml",
                """<?xml version="1.0" encoding="UTF-8"?>
                |<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">
                |  <rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles>
                |</container>
                |""".trimMargin()
            )
            val files = chapters.indices.map { "chapter${it + 1}.xhtml" }
            add(
                "OEBPS/content.opf",
                """<?xml version="1.0" encoding="UTF-8"?>
                |<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="uid">
                |  <metadata xmlns:dc="http://purl.org/dc/elements/1.1/">
                |    <dc:identifier id="uid">urn:belmetix:book:${book.id}</dc:identifier>
                |    <dc:title>${xml(book.title)}</dc:title>
                |    <dc:creator>${xml(book.author ?: "Unknown")}</dc:creator>
                |    <dc:language>en</dc:language>
                |    <meta property="dcterms:modified">${book.created_at}</meta>
                |  </metadata>
                |  <manifest>
                |    <item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
                |${files.indices.joinToString("\n") { "    <item id=\"c${it + 1}\" href=\"${files[it]}\" media-type=\"application/xhtml+xml\"/>" }}
                |  </manifest>
                |  <spine>
                |${files.indices.joinToString("\n") { "    <itemref idref=\"c${it + 1}\"/>" }}
                |  </spine>
                |</package>
                |""".trimMargin()
            )
            val links = chapters.indices.joinToString("") { "<li><a href=\"${files[it]}\">${xml(chapters[it].title)}</a></li>" }
            add(
                "OEBPS/nav.xhtml",
                xhtml(book.title, "<nav epub:type=\"toc\" id=\"toc\"><h1>Contents</h1><ol>$links</ol></nav>")
            )
            chapters.forEachIndexed { i, chapter ->
                val paragraphs = chapter.text.lines().joinToString("") { "<p>${xml(it)}</p>" }
                add("OEBPS/${files[i]}", xhtml(chapter.title, "<h1>${xml(chapter.title)}</h1>$paragraphs"))
            }
        }
        return out.toByteArray()
    }

    /** A 120×160 RGB cover: [color] (#RRGGBB) with a darker band across its lower third. */
    fun png(color: String): ByteArray {
        val rgb = color.removePrefix("#").toInt(16)
        val width = 120
        val height = 160
        val pixels = ByteArrayOutputStream()
        for (y in 0 until height) {
            pixels.write(0)
            val shade = if (y > height * 2 / 3) 0.6 else 1.0
            repeat(width) {
                for (shift in intArrayOf(16, 8, 0)) pixels.write(((rgb shr shift and 0xFF) * shade).toInt())
            }
        }
        val compressed = ByteArrayOutputStream()
        DeflaterOutputStream(compressed).use { it.write(pixels.toByteArray()) }
        val header = ByteArrayOutputStream()
        DataOutputStream(header).apply {
            writeInt(width)
            writeInt(height)
            write(byteArrayOf(8, 2, 0, 0, 0))
        }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val data = DataOutputStream(out)
        for ((type, body) in listOf("IHDR" to header.toByteArray(), "IDAT" to compressed.toByteArray(), "IEND" to ByteArray(0))) {
            val typeBytes = type.toByteArray(Charsets.US_ASCII)
            data.writeInt(body.size)
            data.write(typeBytes)
            data.write(body)
            data.writeInt(CRC32().apply { update(typeBytes); update(body) }.value.toInt())
        }
        return out.toByteArray()
    }

    /** Only an MP4 `ftyp` box: enough to be served as video/mp4, not a playable clip. */
    fun mp4(): ByteArray {
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply {
            writeInt(24)
            writeBytes("ftypisom")
            writeInt(0x200)
            writeBytes("isommp41")
        }
        return out.toByteArray()
    }

    private fun xhtml(title: String, body: String) =
        """<?xml version="1.0" encoding="UTF-8"?>
        |<!DOCTYPE html>
        |<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops" lang="en" xml:lang="en">
        |<head><title>${xml(title)}</title></head>
        |<body>$body</body>
        |</html>
        |""".trimMargin()

    private fun xml(text: String) =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun wrap(line: String, width: Int): List<String> {
        if (line.length <= width) return listOf(line)
        val lines = mutableListOf<String>()
        var current = StringBuilder()
        for (word in line.split(' ')) {
            if (current.isNotEmpty() && current.length + 1 + word.length > width) {
                lines += current.toString()
                current = StringBuilder()
            }
            if (current.isNotEmpty()) current.append(' ')
            current.append(word)
        }
        lines += current.toString()
        return lines
    }
}
