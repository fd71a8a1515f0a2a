@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.solraren.android.compose.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.NodeChain
import androidx.compose.ui.node.NodeCoordinator
import androidx.compose.ui.node.Owner
import androidx.compose.ui.semantics.SemanticsNode
import com.solraren.core.util.CsqLogger

// We'll track only the nodes listed below in terms of draw interactions on the screen
private val nodeAllowList = listOf(
    "BackgroundNode",
    "BorderModifierNode",
    "ShadowModifierNode",
    "PainterNode",
    "ContentPainterNode",
    "TextStringSimpleNode",
    "DrawBackgroundModifier",
    "CacheDrawModifierNodeImpl",
    "CoreText",
    "DrawWithContentModifier",
    "TextAnnotatedStringNode",
)

// Nodes that are never drawn through performDraw
private val nodeBlockList = listOf(
    "androidx.compose.animation.SharedBoundsNode",
    "androidx.compose.animation.RenderInTransitionOverlayNode",
    "androidx.compose.material.ripple.AndroidRippleNode",
)

/**
 * Gets kind set from a [Modifier.Node]
 */
internal inline val Modifier.Node.internalKindSet: Int
    get() = if (ComposeInternals.isCompose1_10) {
        // On the 1.10 path the value comes from a reflective call, and this non-null cast throws
        // if that call returns null or another type.
        ComposeInternals.Modifier.Node.getKindSet.invoke(this) as Int
    } else {
        kindSet
    }

/**
 * Gets child from a [Modifier.Node]
 */
internal inline val Modifier.Node.internalChild: Modifier.Node?
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.Modifier.Node.getChild.invoke(this) as Modifier.Node?
    } else {
        child
    }

/**
 * Gets coordinator from a [Modifier.Node]
 */
internal inline val Modifier.Node.internalCoordinator: NodeCoordinator?
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.Modifier.Node.getCoordinator.invoke(this) as NodeCoordinator?
    } else {
        coordinator
    }

/**
 * Gets the [LayoutNode] from a [SemanticsNode]
 */
internal inline val SemanticsNode.internalLayoutNode: LayoutNode
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.SemanticsNode.getLayoutNode.invoke(this) as LayoutNode
    } else {
        layoutNode
    }

/**
 * This method allows to invoke a [DrawModifierNode]'s draw method from code, facilitating a custom
 * drawing behavior.
 */
internal fun DrawModifierNode.performDraw(canvas: Canvas) {
    // Nothing is drawn unless the node is a Modifier.Node with a coordinator, a draw scope and an
    // available drawDirectNode.
    val node = this as? Modifier.Node ?: return
    val coordinator = node.internalCoordinator ?: return

    // Integer pixel size becomes a float Size, e.g. 100 x 40 gives Size(100f, 40f).
    val size = coordinator.size.let {
        Size(it.width.toFloat(), it.height.toFloat())
    }
    val layoutNode = coordinator.internalLayoutNode
    val drawScope = ComposeInternals.LayoutNode.getMDrawScope?.invoke(layoutNode) ?: return

    val drawDirectNode = ComposeInternals.LayoutNodeDrawScope.drawDirectNode ?: return

    val nodeClassName = this.javaClass.name
    // Blocklist names must be exact fully qualified class names, and this check runs first, so a
    // blocked class is skipped even if it also matches an allowlist entry.
    if (nodeBlockList.contains(nodeClassName)) {
        return
    }
    // Allowlist entries are matched as substrings of the fully qualified class name, so
    // "BackgroundNode" also matches any class whose name contains it.
    if (nodeAllowList.any { nodeClassName.contains(it) }) {
        val targetNode: DrawModifierNode = this
        // Forwards drawing and measure changes to the original node
        val proxyNode = object : Modifier.Node(), DrawModifierNode {
            override fun ContentDrawScope.draw() {
                // This scope forwards every ContentDrawScope call to the scope supplied by
                // drawDirectNode.
                val proxyScope = object : ContentDrawScope by this@draw {}
                with(targetNode) { proxyScope.draw() }
            }

            override fun onMeasureResultChanged() {
                targetNode.onMeasureResultChanged()
            }
        }
        drawDirectNode(drawScope, canvas, size, coordinator, proxyNode)
    } else {
        // Nodes matching neither list are only logged, never drawn.
        CsqLogger.d("DrawModifierNode: ignoring $nodeClassName on performDraw")
    }
}

/**
 * Gets the delegate [Modifier.Node] from a [DelegatingNode].
 */
internal inline val DelegatingNode.internalDelegate: Modifier.Node?
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.DelegatingNode.getDelegate.invoke(this) as Modifier.Node?
    } else {
        delegate
    }

/**
 * Gets the head [Modifier.Node] from a [NodeChain].
 */
internal inline val NodeChain.internalHead: Modifier.Node
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.NodeChain.getHead.invoke(this) as Modifier.Node
    } else {
        head
    }

/**
 * Invokes a callback for each [Modifier.Node] in a [NodeChain], iterating from head to tail.
 */
internal fun NodeChain.internalHeadToTail(block: (Modifier.Node) -> Unit) =
    if (ComposeInternals.isCompose1_10) {
        ComposeInternals.NodeChain.headToTail.invoke(this, block)
    } else {
        // Walks the chain by child links from head until a node has no child.
        var node: Modifier.Node? = head
        while (node != null) {
            block(node)
            node = node.child
        }
        // Gives this branch a Unit value to match the reflective branch.
        Unit
    }

/**
 * Gets the parent [LayoutNode] from a [LayoutNode]
 */
internal inline val LayoutNode.internalParent: LayoutNode?
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.LayoutNode.getParent.invoke(this) as LayoutNode?
    } else {
        parent
    }

/**
 * Gets the [NodeChain] from a [LayoutNode]
 */
internal inline val LayoutNode.internalNodes: NodeChain
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.LayoutNode.getNodes.invoke(this) as NodeChain
    } else {
        nodes
    }

/**
 * Gets the [Owner] from a [LayoutNode]
 */
internal inline val LayoutNode.internalOwner: Owner?
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.LayoutNode.getOwner.invoke(this) as Owner?
    } else {
        owner
    }

/**
 * Gets a list of [LayoutNode]s from a [LayoutNode]
 */
internal inline val LayoutNode.internalChildren: List<LayoutNode>
    get() = if (ComposeInternals.isCompose1_10) {
        // Only the list is cast here, and its elements are checked when each one is used.
        @Suppress("UNCHECKED_CAST")
        ComposeInternals.LayoutNode.getChildren.invoke(this) as List<LayoutNode>
    } else {
        children
    }

/**
 * Invokes draw function in a [LayoutNode]
 */
fun LayoutNode.internalDraw(canvas: Canvas): Any? = ComposeInternals.LayoutNode.drawNode.invoke(this, canvas)

/**
 * Gets [LayoutNode] from a [NodeCoordinator]
 */
internal inline val NodeCoordinator.internalLayoutNode: LayoutNode
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.NodeCoordinator.getLayoutNode.invoke(this) as LayoutNode
    } else {
        layoutNode
    }
